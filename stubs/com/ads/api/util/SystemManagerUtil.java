/*
 * Stand-in for the host server's system-manager API (com.ads.api), which can't be had here. It
 * answers from a catalog JSON file of systems, their environments and each environment's tables:
 * {"systems": [{"systemId": 1, "systemName": "Sales", "environments": [{"environmentId": 11,
 * "systemEnvironmentName": "Dev", ..., "tables": ["HR.EMP", "DEPT"]}]}]}
 */
package com.ads.api.util;

import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMSystem;
import com.ads.api.beans.sm.SMTable;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SystemManagerUtil {

    private final List<Map<?, ?>> systems;

    public SystemManagerUtil(String catalogPath) throws IOException, ParseException {
        try (FileReader reader = new FileReader(catalogPath)) {
            JSONObject catalog = (JSONObject) new JSONParser().parse(reader);
            systems = SystemManagerUtil.<Map<?, ?>>list(catalog, "systems");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Map<?, ?> parent, String key) {
        Object value = parent.get(key);
        return value == null ? new ArrayList<T>() : (List<T>) value;
    }

    private static int id(Map<?, ?> entry, String key) {
        return ((Number) entry.get(key)).intValue();
    }

    public ArrayList<SMSystem> getSystems() {
        ArrayList<SMSystem> result = new ArrayList<SMSystem>();
        for (Map<?, ?> system : systems) {
            result.add(new SMSystem(id(system, "systemId"), (String) system.get("systemName")));
        }
        return result;
    }

    /** Exact, case-sensitive match; an unknown name throws. */
    public int getSystemId(String systemName) {
        for (Map<?, ?> system : systems) {
            if (system.get("systemName") != null && system.get("systemName").equals(systemName)) {
                return id(system, "systemId");
            }
        }
        throw new IllegalArgumentException("No system named " + systemName);
    }

    public ArrayList<SMEnvironment> getEnvironments(int systemId) {
        for (Map<?, ?> system : systems) {
            if (id(system, "systemId") == systemId) {
                ArrayList<SMEnvironment> result = new ArrayList<SMEnvironment>();
                for (Map<?, ?> environment : SystemManagerUtil.<Map<?, ?>>list(system, "environments")) {
                    result.add(new SMEnvironment(environment));
                }
                return result;
            }
        }
        throw new IllegalArgumentException("No system with id " + systemId);
    }

    private Map<?, ?> environmentEntry(int environmentId) {
        for (Map<?, ?> system : systems) {
            for (Map<?, ?> environment : SystemManagerUtil.<Map<?, ?>>list(system, "environments")) {
                if (id(environment, "environmentId") == environmentId) {
                    return environment;
                }
            }
        }
        throw new IllegalArgumentException("No environment with id " + environmentId);
    }

    public SMEnvironment getEnvironment(int environmentId) {
        return new SMEnvironment(environmentEntry(environmentId));
    }

    public ArrayList<SMTable> getEnvironmentTables(int environmentId) {
        ArrayList<SMTable> result = new ArrayList<SMTable>();
        for (String tableName : SystemManagerUtil.<String>list(environmentEntry(environmentId), "tables")) {
            result.add(new SMTable(tableName));
        }
        return result;
    }
}
