/*
 * Holds one device's current row: identity and station fields, measurement columns as boxed Float
 * so an absent value stays null rather than 0, the isAbr flag with its time, and audit dates.
 * Lombok @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.syviren.mcs.dto;

import java.util.Date;

import lombok.Data;

/**
 * Row of mnt_sub: the newest values of one device.
 */
@Data
public class MntSub {
    private String deviceCode;
    private String deviceNum;
    private String deviceName;
    private String refCode;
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
    private Float lo;
    private Float la;
    private String isAbr;
    private Integer cperiod;
    private String coperator;
    private Date abrTime;
    private Date udate;
    private Date cdate;
}
