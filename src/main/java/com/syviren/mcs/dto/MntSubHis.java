/*
 * Holds the same measurement columns as MntSub, keyed by deviceCode plus dataTime. It leaves out
 * the number, name, ref code, lo/la, isAbr, period and update fields, and Lombok @Data supplies
 * the accessors, equals, hashCode and toString.
 */
package com.syviren.mcs.dto;

import java.util.Date;

import lombok.Data;

/**
 * Row of mnt_sub_his: the values of one device at one data time.
 */
@Data
public class MntSubHis {
    private String deviceCode;
    private Date dataTime;
    private String bizSource;
    private String type;
    private String parentCode;
    private String stationId;
    private String stationName;
    private Float p;
    private Float q;
    private Float pf;
    private Float va;
    private Float vb;
    private Float vc;
    private Float v;
    private Float ia;
    private Float ib;
    private Float ic;
    private Float i;
    private Float pa;
    private Float pb;
    private Float pc;
    private Float temperature;
    private String coperator;
    private Date cdate;
}
