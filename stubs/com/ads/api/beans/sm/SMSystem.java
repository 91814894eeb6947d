/*
 * Stand-in for the host server's system bean (com.ads.api), which can't be had here. Holds only
 * what the plug-in reads; SystemManagerUtil fills it from the catalog file.
 */
package com.ads.api.beans.sm;

public class SMSystem {

    private final int systemId;
    private final String systemName;

    public SMSystem(int systemId, String systemName) {
        this.systemId = systemId;
        this.systemName = systemName;
    }

    public int getSystemId() {
        return systemId;
    }

    public String getSystemName() {
        return systemName;
    }
}
