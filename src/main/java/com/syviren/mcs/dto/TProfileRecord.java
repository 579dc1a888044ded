/*
 * Profile row returned by MntSubHisMapper.getRecords: device code and number, capture time,
 * references, customer id, name and type, and coordinates, with plain hand-written accessors.
 */
package com.syviren.mcs.dto;

import java.util.Date;

public class TProfileRecord {
    private String r;
    private String DeviceCode;
    /**
     * CaptureTime is a Date; the other ten fields are Strings stored without parsing.
     */
    private Date CaptureTime;
    private String DeviceNum;
    private String RefCode;
    private String CstId;
    private String RefId;
    private String lo;
    private String la;
    private String Name;

    private String CusType;



    /**
     * Lowercase accessors such as getr, getlo and getla still name the properties r, lo and la,
     * since bean naming only lowercases a leading capital after get or set.
     */
    public String getr()
    {
        return this.r;
    }

    public void setr(String value)
    {
        this.r = value;
    }


    public String getDeviceCode()
    {
        return this.DeviceCode;
    }

    public void setDeviceCode(String value)
    {
        this.DeviceCode = value;
    }


    public Date getCaptureTime()
    {
        return this.CaptureTime;
    }

    public void setCaptureTime(Date value)
    {
        this.CaptureTime = value;
    }


    public String getDeviceNum()
    {
        return this.DeviceNum;
    }

    public void setDeviceNum(String value)
    {
        this.DeviceNum = value;
    }


    public String getRefCode()
    {
        return this.RefCode;
    }

    public void setRefCode(String value)
    {
        this.RefCode = value;
    }


    public String getCstId()
    {
        return this.CstId;
    }

    public void setCstId(String value)
    {
        this.CstId = value;
    }


    public String getRefId()
    {
        return this.RefId;
    }

    public void setRefId(String value)
    {
        this.RefId = value;
    }


    public String getlo()
    {
        return this.lo;
    }

    public void setlo(String value)
    {
        this.lo = value;
    }


    public String getla()
    {
        return this.la;
    }

    public void setla(String value)
    {
        this.la = value;
    }


    /**
     * getName exposes the property as name, lowercased, even though the field is Name.
     */
    public String getName()
    {
        return this.Name;
    }

    public void setName(String value)
    {
        this.Name = value;
    }


    /**
     * Customer type text as stored; no set of allowed values is enforced.
     */
    public String getCusType()
    {
        return this.CusType;
    }

    public void setCusType(String value)
    {
        this.CusType = value;
    }
}
