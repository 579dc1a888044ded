/*
 * Device record returned by MntSubMapper.selectDeviceList, carrying identity, status, online and
 * offline times, location and registration fields. Lombok @Data sits beside hand-written
 * accessors; Lombok skips any method already written, so the code here is what runs, while equals
 * and hashCode still come from Lombok over all nineteen fields.
 */
package com.syviren.mcs.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

import lombok.Data;

@Data
@XStreamAlias("TAmDevice")
public class TAmDevice {
    private String r;

    /**
     * Bean property names follow the getters: getID and getTYPE keep ID and TYPE because their
     * first two letters are capitals, while getDeviceNum yields deviceNum; mapping by property
     * name depends on this.
     */
    private String ID;
    private String DeviceNum;
    private String Description;
    private String TYPE;
    private String RefCode;
    private String BranchCode;
    private String ONLINE;
    private String OfflineTime;
    private String OnlineTime;
    private String RelayStatus;
    private String lo;
    private String la;
    private String MeterModel;
    private String ServiceTypeCode;
    private String LineId;
    /**
     * CDate is the only Date field; every other time, such as OfflineTime or RegDate, is kept as a
     * String with no parsing.
     */
    private Date CDate;
    private String RegDate;
    private String event;

    public String getR() {
        return r;
    }

    public String getID() {
        return ID;
    }

    public String getDeviceNum() {
        return DeviceNum;
    }

    public String getDescription() {
        return Description;
    }

    public String getTYPE() {
        return TYPE;
    }

    public String getRefCode() {
        return RefCode;
    }

    public String getBranchCode() {
        return BranchCode;
    }

    public String getONLINE() {
        return ONLINE;
    }

    public String getOfflineTime() {
        return OfflineTime;
    }

    public String getOnlineTime() {
        return OnlineTime;
    }

    public String getRelayStatus() {
        return RelayStatus;
    }

    public String getLo() {
        return lo;
    }

    public String getLa() {
        return la;
    }

    public String getMeterModel() {
        return MeterModel;
    }

    public String getServiceTypeCode() {
        return ServiceTypeCode;
    }

    public String getLineId() {
        return LineId;
    }

    /**
     * Bean naming keeps this property as CDate, not cDate, because its first two letters are both
     * capitals.
     */
    public Date getCDate() {
        return CDate;
    }

    public String getRegDate() {
        return RegDate;
    }

    public String getEvent() {
        return event;
    }

    /**
     * Setters assign directly with no null or format checks, so any string is stored exactly as
     * given.
     */
    public void setR(String r) {
        this.r = r;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setDeviceNum(String DeviceNum) {
        this.DeviceNum = DeviceNum;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public void setRefCode(String RefCode) {
        this.RefCode = RefCode;
    }

    public void setBranchCode(String BranchCode) {
        this.BranchCode = BranchCode;
    }

    public void setONLINE(String ONLINE) {
        this.ONLINE = ONLINE;
    }

    public void setOfflineTime(String OfflineTime) {
        this.OfflineTime = OfflineTime;
    }

    public void setOnlineTime(String OnlineTime) {
        this.OnlineTime = OnlineTime;
    }

    public void setRelayStatus(String RelayStatus) {
        this.RelayStatus = RelayStatus;
    }

    public void setLo(String lo) {
        this.lo = lo;
    }

    public void setLa(String la) {
        this.la = la;
    }

    public void setMeterModel(String MeterModel) {
        this.MeterModel = MeterModel;
    }

    public void setServiceTypeCode(String ServiceTypeCode) {
        this.ServiceTypeCode = ServiceTypeCode;
    }

    public void setLineId(String LineId) {
        this.LineId = LineId;
    }

    public void setCDate(Date CDate) {
        this.CDate = CDate;
    }

    public void setRegDate(String RegDate) {
        this.RegDate = RegDate;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Prints all nineteen fields in declaration order through the getters; null fields appear as
     * the text null, and CDate uses Date's own toString.
     */
    public String toString() {
        return "TAmDevice(r=" + this.getR() + ", ID=" + this.getID() + ", DeviceNum=" + this.getDeviceNum() + ", Description=" + this.getDescription() + ", TYPE=" + this.getTYPE() + ", RefCode=" + this.getRefCode() + ", BranchCode=" + this.getBranchCode() + ", ONLINE=" + this.getONLINE() + ", OfflineTime=" + this.getOfflineTime() + ", OnlineTime=" + this.getOnlineTime() + ", RelayStatus=" + this.getRelayStatus() + ", lo=" + this.getLo() + ", la=" + this.getLa() + ", MeterModel=" + this.getMeterModel() + ", ServiceTypeCode=" + this.getServiceTypeCode() + ", LineId=" + this.getLineId() + ", CDate=" + this.getCDate() + ", RegDate=" + this.getRegDate() + ", event=" + this.getEvent() + ")";
    }
}
