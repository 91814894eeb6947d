/*
 * Stand-in for the host server's environment bean (com.ads.api), which can't be had here. Filled
 * from one environment entry of the catalog file; a key left out reads as null.
 */
package com.ads.api.beans.sm;

import java.util.Map;

public class SMEnvironment {

    private final Map<?, ?> entry;

    public SMEnvironment(Map<?, ?> entry) {
        this.entry = entry;
    }

    private String text(String key) {
        Object value = entry.get(key);
        return value == null ? null : value.toString();
    }

    public int getEnvironmentId() {
        return ((Number) entry.get("environmentId")).intValue();
    }

    public String getSystemEnvironmentName() {
        return text("systemEnvironmentName");
    }

    public String getSystemEnvironmentType() {
        return text("systemEnvironmentType");
    }

    public String getDatabaseType() {
        return text("databaseType");
    }

    public String getDatabaseName() {
        return text("databaseName");
    }

    public String getDatabaseIPAddress() {
        return text("databaseIPAddress");
    }

    public String getDatabaseURL() {
        return text("databaseURL");
    }

    public String getModelFileName() {
        return text("modelFileName");
    }
}
