/*
 * Binds properties under mcs.config and mcs.profile into two string maps, one entry per key, for
 * beans that inject this component.
 */
package com.syviren.mcs.dto;

import java.util.HashMap;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "mcs")
public class YmlConfig {
    /**
     * No initializer: if no keys exist under a prefix, the setter is never called and the getter
     * returns null, so callers must check.
     */
    private HashMap<String, String> config;

    private HashMap<String, String> profile;

    public YmlConfig() {


    }

    public HashMap<String, String> getConfig() {
        return this.config;
    }

    public HashMap<String, String> getProfile(){return this.profile;}

    public void setConfig(HashMap<String, String> config) {
        this.config = config;
    }

    public void setProfile(HashMap<String, String> profile) {
        this.profile = profile;
    }

    public String toString() {
        return "YmlConfig(config=" + this.getConfig() + ", profile=" + this.getProfile() + ")";
    }
}
