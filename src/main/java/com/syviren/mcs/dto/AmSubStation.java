/*
 * Holds a station code and description, the result type of MntSubHisMapper.gettransformerinfo;
 * accessors only, with no checks.
 */
package com.syviren.mcs.dto;

public class AmSubStation {
    private String StationCode;

    private String Description;



    public String getStationCode() {
        return StationCode;
    }

    public void setStationCode(String value) {
        this.StationCode = value;
    }


    public String getDescription() {
        return Description;
    }

    public void setDescription(String value) {
        this.Description = value;
    }
}
