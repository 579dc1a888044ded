-- Stand-in for the metering database's tables that the service reads, with seed rows, for H2 in
-- Oracle mode (loaded by stubs/application.yml). Profile capture times follow the database clock.
CREATE TABLE am_device (
    ID VARCHAR2(32) PRIMARY KEY, DEVICE_NUM VARCHAR2(64), DESCRIPTION VARCHAR2(128),
    TYPE NUMBER(2), METER_SORT NUMBER(2), MEAS_TYPE NUMBER(2), REF_CODE VARCHAR2(64), BRANCH_CODE VARCHAR2(32),
    ONLINE_STATE VARCHAR2(1), ONLINE_TIME DATE, OFFLINE_TIME DATE, RELAY_STATUS VARCHAR2(8),
    LO VARCHAR2(16), LA VARCHAR2(16), METER_MODEL VARCHAR2(32), SERVICE_TYPE_CODE VARCHAR2(32), LINE_ID VARCHAR2(32),
    CST_ID VARCHAR2(32), CUS_TYPE NUMBER(2), REG_DATE DATE, CDATE DATE);
CREATE TABLE am_customer (ID VARCHAR2(32) PRIMARY KEY, REF_ID VARCHAR2(32));
CREATE TABLE am_transformer (ID VARCHAR2(32) PRIMARY KEY, SUBSTATION_ID VARCHAR2(32));
CREATE TABLE am_substation (ID VARCHAR2(32) PRIMARY KEY, CODE VARCHAR2(32), DESCRIPTION VARCHAR2(128));
CREATE TABLE amr_profile_record (PROFILE_ID VARCHAR2(16), DEVICE_CODE VARCHAR2(32), CAPTURE_TIME DATE);
CREATE TABLE amr_read (DEVICE_CODE VARCHAR2(32), CAPTURE_TIME DATE, FIELD_NAME VARCHAR2(32), FIELD_VALUE VARCHAR2(32));
CREATE TABLE sys_branch (CODE VARCHAR2(32) PRIMARY KEY, NAME VARCHAR2(128));
CREATE TABLE sys_model (CODE VARCHAR2(32) PRIMARY KEY, DESCRIPTION VARCHAR2(128));
CREATE TABLE amr_service_type (CODE VARCHAR2(32) PRIMARY KEY, SERVICE_NO VARCHAR2(32));
CREATE TABLE amr_service (SERVICE_NO VARCHAR2(32) PRIMARY KEY, DESCRIPTION VARCHAR2(128));
CREATE TABLE am_line (ID VARCHAR2(32) PRIMARY KEY, DESCRIPTION VARCHAR2(128));
CREATE TABLE amr_event (DEVICECODE VARCHAR2(32), EVENTTYPE VARCHAR2(16), EVENTTIME DATE);

-- D001 is a transformer meter (its CST_ID is the transformer), D002 a customer meter (CUS_TYPE 4),
-- D003 has no reads and no events, D004 is not counted for the event upload.
INSERT INTO am_device VALUES
 ('D001', 'M-1001', 'North feeder meter', 1, 1, 1, 'RF-1001', 'B01', 'Y', TIMESTAMP '2026-01-05 08:00:00', NULL, '1',
  '101.25', '13.5', 'MD-3P', 'ST-1', 'L01', 'TR01', 1, TIMESTAMP '2025-11-01 00:00:00', TIMESTAMP '2025-11-01 10:00:00'),
 ('D002', 'M-1002', 'South customer meter', 2, 2, 0, 'RF-1002', 'B02', 'N', TIMESTAMP '2026-01-06 07:00:00',
  TIMESTAMP '2026-01-06 09:15:00', '0', '101.5', '13.25', 'MD-1P', 'ST-2', 'L02', 'C002', 4,
  TIMESTAMP '2025-11-02 00:00:00', TIMESTAMP '2025-11-02 10:00:00'),
 ('D003', 'M-1003', 'Spare meter', 1, 1, 1, 'RF-1003', 'B01', NULL, NULL, NULL, NULL, '101.75', '13.75', 'MD-3P',
  'ST-1', 'L01', 'TR01', 1, TIMESTAMP '2025-12-01 00:00:00', TIMESTAMP '2025-12-01 10:00:00'),
 ('D004', 'M-1004', 'Check meter', 2, 1, 1, 'RF-1004', 'B01', 'Y', TIMESTAMP '2026-01-05 08:00:00', NULL, '1',
  '101.0', '13.0', 'MD-3P', 'ST-1', 'L01', 'TR01', 1, TIMESTAMP '2025-12-01 00:00:00', TIMESTAMP '2025-12-01 10:00:00');
INSERT INTO am_customer VALUES ('C002', 'TR02');
INSERT INTO am_transformer VALUES ('TR01', 'S01'), ('TR02', 'S02');
INSERT INTO am_substation VALUES ('S01', 'SS-N01', 'North substation'), ('S02', 'SS-S02', 'South substation');

-- D001 has one capture time under both profile ids; D002 two capture times; the other rows are
-- outside the profile ids or the window.
INSERT INTO amr_profile_record VALUES
 ('07200002', 'D001', DATE_TRUNC('HOUR', LOCALTIMESTAMP) - INTERVAL '1' HOUR),
 ('07201002', 'D001', DATE_TRUNC('HOUR', LOCALTIMESTAMP) - INTERVAL '1' HOUR),
 ('07200002', 'D002', DATE_TRUNC('HOUR', LOCALTIMESTAMP) - INTERVAL '2' HOUR),
 ('07200002', 'D002', DATE_TRUNC('HOUR', LOCALTIMESTAMP) - INTERVAL '1' HOUR),
 ('07300009', 'D003', DATE_TRUNC('HOUR', LOCALTIMESTAMP) - INTERVAL '1' HOUR),
 ('07200002', 'D001', DATE_TRUNC('HOUR', LOCALTIMESTAMP) - INTERVAL '2' DAY);
INSERT INTO amr_read
SELECT r.DEVICE_CODE, DATE_TRUNC('HOUR', LOCALTIMESTAMP) - r.AGE * INTERVAL '1' HOUR, r.FIELD_NAME, r.FIELD_VALUE
FROM (VALUES
 ('D001', 1, 'P', '120.5'), ('D001', 1, 'Q', '30.25'), ('D001', 1, 'PF', '0.97'), ('D001', 1, 'VA', '230.1'),
 ('D001', 1, 'VB', '229.8'), ('D001', 1, 'VC', '231.2'), ('D001', 1, 'V', '230.4'), ('D001', 1, 'IA', '0'),
 ('D001', 1, 'IB', '52.5'), ('D001', 1, 'IC', '51.75'), ('D001', 1, 'I', '52.1'), ('D001', 1, 'PA', '0.5'),
 ('D001', 1, 'PB', '60.25'), ('D001', 1, 'PC', '59.75'), ('D001', 1, 'TEMPERATURE', '41.5'),
 ('D002', 1, 'P', '5.5'), ('D002', 1, 'VA', '228.5'), ('D002', 1, 'IA', '24.5'), ('D002', 1, 'PC', '1.5'),
 ('D002', 2, 'P', '4.25'), ('D002', 2, 'VA', '227.5'), ('D002', 2, 'IA', '18.5'), ('D002', 2, 'PC', '1.25')
) AS r(DEVICE_CODE, AGE, FIELD_NAME, FIELD_VALUE);

INSERT INTO sys_branch VALUES ('B01', 'North branch'), ('B02', 'South branch');
INSERT INTO sys_model VALUES ('MD-3P', 'Three-phase meter'), ('MD-1P', 'Single-phase meter');
INSERT INTO amr_service_type VALUES ('ST-1', 'SV-10'), ('ST-2', 'SV-20');
INSERT INTO amr_service VALUES ('SV-10', 'Industrial supply'), ('SV-20', 'Residential supply');
INSERT INTO am_line VALUES ('L01', 'Line North 1'), ('L02', 'Line South 2');
-- D001's newest event is not a power-off, D002's is (code 817), D003 has none.
INSERT INTO amr_event VALUES
 ('D001', '817', TIMESTAMP '2026-01-03 10:00:00'),
 ('D001', '101', TIMESTAMP '2026-01-04 10:00:00'),
 ('D002', '817', TIMESTAMP '2026-01-06 09:14:00');
