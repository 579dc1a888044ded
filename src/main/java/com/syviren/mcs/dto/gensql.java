/*
 * Carries one string v1, the result type of MntSubMapper.runsql.
 */
package com.syviren.mcs.dto;

public class gensql {
    private String v1;

    public String getv1() {
        return v1;
    }

    public void setv1(String v) {
        this.v1 = v;
    }

}
