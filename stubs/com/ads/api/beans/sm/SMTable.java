/*
 * Stand-in for the host server's table bean (com.ads.api), which can't be had here. Holds only
 * the table name that the plug-in reads.
 */
package com.ads.api.beans.sm;

public class SMTable {

    private final String tableName;

    public SMTable(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
