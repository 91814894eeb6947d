/*
 * Builds JSON metadata files that list the tables, schemas, databases and servers of environments,
 * keeping shared state in the static collections and flags of DownloadEnvironmentJSON.
 * iterateTableListData walks a table list, fills table and schema sets, updates those shared maps,
 * and writes per-table files through writeTableLevelInfoForFileTypes when no server is set and
 * dbFlag is false. writeEnvironmentDataToFile writes to a server/database or model file named by
 * prepareDbAndServerFilePath, and the two all-tables writers dump whatever the maps hold when they
 * are called. When DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile is true, none of the
 * writers create files. Most methods catch exceptions and print them instead of throwing.
 */
package com.quarazo.getallEnv;

import com.ads.api.beans.sm.SMSystem;
import com.ads.api.beans.sm.SMTable;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

class MetadataUtil {

    /**
     * Matches any character that is not an ASCII letter or digit; each match becomes "_" in
     * server, database and file names, so "my-db.01" becomes "my_db_01".
     */
    final static String dbAndServerRegex = "[^a-zA-Z0-9]";
    /**
     * Joins two values in one string: database and server in getDBAndServerFromEnvUrl, path and
     * file name in prepareDbAndServerFilePath, and successive systemEnvironment values in
     * allModules. String.split treats it as a regex, but it holds no regex metacharacters.
     */
    final static String delimeter = "@delim_retem@";

    private MetadataUtil() {
    }

    /**
     * Returns true only for a non-blank csv, dsv, xsd or json, compared case-insensitively; null
     * or blank returns false.
     */
    static boolean isIgnoreFileTypeEntryInTheAllTablesDatabaseField(String databaseType) {
        boolean ignoreFileTypeEntryInTheAllTablesDatabaseField = false;

        if (StringUtils.isNotBlank(databaseType)) {
            try {
                ignoreFileTypeEntryInTheAllTablesDatabaseField = databaseType.equalsIgnoreCase("csv") || databaseType.equalsIgnoreCase("dsv")
                        || databaseType.equalsIgnoreCase("xsd") || databaseType.equalsIgnoreCase("json");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ignoreFileTypeEntryInTheAllTablesDatabaseField;
    }

    /**
     * Case-insensitive membership test; a null or blank type, or a null or empty list, returns
     * false.
     */
    static boolean ignoreDatabaseType(String databaseType, List<String> ignoreDbTypeList) {
        boolean isDbTypePresent = false;
        if (StringUtils.isNotBlank(databaseType) && ignoreDbTypeList != null && !ignoreDbTypeList.isEmpty()) {
            try {
                isDbTypePresent = ignoreDbTypeList.stream().anyMatch(dbType -> dbType.equalsIgnoreCase(databaseType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isDbTypePresent;
    }

    /**
     * Worked example: "//srv-01:1433/sales_db;user=x" becomes "/srv-01:1433/sales_db;user=x";
     * segment 1 is "srv-01:1433", cut at ":" to "SRV_01"; segment 2 is "sales_db;user=x", cut at
     * ";" to "SALES_DB"; the result is "SALES_DB@delim_retem@SRV_01", database first. If a step
     * throws, the stack trace is printed and the string is built from whatever was assigned, so a
     * part may be empty.
     */
    static String getDBAndServerFromEnvUrl(String databaseUrl) {
        String database = "", server = "";
        try {
            // Collapsing leading slashes to one leaves index 0 as the empty string before it, so
            // index 1 is the host part and index 2 the database part.
            databaseUrl = FilenameUtils.normalizeNoEndSeparator(databaseUrl.replaceFirst("^/+", "/"), true);
            server = databaseUrl.split("/")[1];
            database = databaseUrl.split("/")[2];

            if (server.contains(":")) {
                server = server.split(":")[0];
            }
            if (database.contains(";")) {
                database = database.split(";")[0];
            }
            server = server.replaceAll(MetadataUtil.dbAndServerRegex, "_").toUpperCase();
            database = database.replaceAll(MetadataUtil.dbAndServerRegex, "_").toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return database + MetadataUtil.delimeter + server;
    }

    /**
     * jsonDirectory is joined with no separator, so it must already end with one. Reassigning
     * sysEnvTblSchema here does not change the caller's reference, but the array passed in is
     * appended to unless it is replaced by the parsed file.
     */
    static void writeTableLevelInfoForFileTypes(String jsonDirectory, String tableName, String environmentType, JSONArray sysEnvTblSchema,
                                                JSONObject tableSchemaJsonObject) {

        try {
            // The raw table name, with dots and other characters turned into "_", becomes the file
            // name; "SALES.ORDERS" gives "SALES_ORDERS.json".
            String fileName = tableName.replaceAll(MetadataUtil.dbAndServerRegex, "_");
            String jsongFilePath = "";
            if (StringUtils.isBlank(environmentType)) {
                jsongFilePath = jsonDirectory + fileName + ".json";
            } else {
                // With an environment type the file goes in a subfolder of that name, which is
                // created if it is missing.
                jsongFilePath = jsonDirectory + environmentType;
                File jsonFile = new File(jsongFilePath);
                if (!jsonFile.exists()) {
                    jsonFile.mkdirs();
                }
                jsongFilePath = jsongFilePath + "/" + fileName + ".json";
            }

            JSONParser parser = new JSONParser();
            FileReader fileReader = null;
            try {
                File jsonFile = new File(jsongFilePath);
                // deleteJsonMetadataFile runs first and the file is checked again; only a file
                // that still exists is parsed, and its array replaces sysEnvTblSchema so the new
                // entry is appended to the old content.
                if (jsonFile.exists() && !DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile) {
                    DownloadEnvironmentJSON.deleteJsonMetadataFile(jsongFilePath);
                    if (jsonFile.exists()) {
                        fileReader = new FileReader(jsonFile);
                        sysEnvTblSchema = (JSONArray) parser.parse(fileReader);
                    }
                } else {
                    // A missing file, or sync mode, records the path in deletFileList instead.
                    DownloadEnvironmentJSON.deletFileList.add(jsongFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The file is rewritten only outside sync mode; a parse failure is printed, and the
            // passed array is written with the new object.
            if (!DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile) {
                sysEnvTblSchema.add(tableSchemaJsonObject);
                DownloadEnvironmentJSON.writeDataToFile(jsongFilePath, sysEnvTblSchema);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the environment-type Tables, Databases and Servers collections to
     * jsonDirectory/environmentType/allTablesFileName, creating the folder; nothing is written in
     * sync mode.
     */
    public static void writeEnvLevelDataTOAllTablesJsonFileBasedOnEnvType(String jsonDirectory, String environmentType, String allTablesFileName) {
        try {
            String folderpath = jsonDirectory + environmentType + "/";
            File file = new File(folderpath);
            if (!file.exists()) {
                file.mkdirs();
            }
            String allTablesJsonPath = folderpath + allTablesFileName;

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("Tables", DownloadEnvironmentJSON.allTablesEnvType);
            jsonObject1.put("Databases", DownloadEnvironmentJSON.allDbEnvType);
            jsonObject1.put("Servers", DownloadEnvironmentJSON.allServersEnvType);

            if (StringUtils.isNotBlank(allTablesJsonPath) && !DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile) {
                DownloadEnvironmentJSON.writeDataToFile(allTablesJsonPath, jsonObject1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepareDbAndServerFilePath returns "path@delim_retem@fileName", which is split back into the
     * path and file name here. If neither a model file nor a server applies, there is no file name,
     * the path part is only jsonDirectory plus environmentType, or empty, and nothing is written.
     */
    public static void writeEnvironmentDataToFile(String modelFileName, String server, boolean dbFlag, String jsonDirectory, String database, String environmentType, JSONArray sysEnvTblSchema, JSONObject tableSchemaJsonObject) {

        String jsonFilePath = prepareDbAndServerFilePath(modelFileName, server, dbFlag, jsonDirectory, database, environmentType);
        String fileName = "";
        try {
            // "/out/PROD/SRV_DB.json@delim_retem@SRV_DB" splits into the path and "SRV_DB". With
            // an empty file name, split drops the trailing empty part, the length is 1 and the
            // path is cleared.
            if (jsonFilePath.contains(MetadataUtil.delimeter) && jsonFilePath.split(MetadataUtil.delimeter).length >= 2) {
                fileName = jsonFilePath.split(MetadataUtil.delimeter)[1];
                jsonFilePath = jsonFilePath.split(MetadataUtil.delimeter)[0];
            } else if (jsonFilePath.contains(MetadataUtil.delimeter)) {
                jsonFilePath = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONParser parser = new JSONParser();
        FileReader fileReader = null;
        try {
            // A cleared path gives a File that does not exist, so the empty path is added to
            // deletFileList.
            File jsonFile = new File(jsonFilePath);
            if (jsonFile.exists() && !DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile) {
                DownloadEnvironmentJSON.deleteJsonMetadataFile(jsonFilePath);
                if (jsonFile.exists()) {
                    fileReader = new FileReader(jsonFile);
                    sysEnvTblSchema = (JSONArray) parser.parse(fileReader);
                }
            } else {
                DownloadEnvironmentJSON.deletFileList.add(jsonFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A blank path, or sync mode, skips both the append and the write.
        if (StringUtils.isNotBlank(jsonFilePath) && !DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile) {
            sysEnvTblSchema.add(tableSchemaJsonObject);
            DownloadEnvironmentJSON.writeDataToFile(jsonFilePath, sysEnvTblSchema);
        }
    }

    /**
     * Example: directory "/out/", type "PROD", server "srv-1", database "sales", blank model name:
     * "/out/PROD" is created, the file name is "SRV_1_SALES", and
     * "/out/PROD/SRV_1_SALES.json@delim_retem@SRV_1_SALES" is returned. The model-file branch
     * applies only when the server is blank and dbFlag is true; with a non-blank server the
     * database must be non-null.
     */
    public static String prepareDbAndServerFilePath(String modelFileName, String server, boolean dbFlag, String jsonDirectory, String database, String environmentType) {

        String fileName = "";
        String jsonFilePath = "";
        if (StringUtils.isNotBlank(environmentType)) {
            jsonFilePath = jsonDirectory + environmentType;
            File jsonFile = new File(jsonFilePath);
            if (!jsonFile.exists()) {
                jsonFile.mkdirs();
            }
        }

        if (StringUtils.isNotBlank(modelFileName) && StringUtils.isBlank(server) && dbFlag) {

            fileName = modelFileName.replaceAll(MetadataUtil.dbAndServerRegex, "_").toUpperCase();
            if (StringUtils.isNotBlank(jsonFilePath)) {
                jsonFilePath = jsonFilePath + "/" + fileName + ".json";
            } else {
                jsonFilePath = jsonDirectory + fileName + ".json";
            }
        } else if (StringUtils.isNotBlank(server)) {

            fileName = server.replaceAll(MetadataUtil.dbAndServerRegex, "_").toUpperCase() + "_" + database.replaceAll(MetadataUtil.dbAndServerRegex, "_").toUpperCase();
            if (StringUtils.isNotBlank(jsonFilePath)) {
                jsonFilePath = jsonFilePath + "/" + fileName + ".json";
            } else {
                jsonFilePath = jsonDirectory + fileName + ".json";
            }
        }
        // With unix separators, backslashes become "/" and doubled or trailing separators are
        // removed.
        jsonFilePath = FilenameUtils.normalizeNoEndSeparator(jsonFilePath, true);
        return jsonFilePath + MetadataUtil.delimeter + fileName;
    }

    /**
     * Table and schema sets and the JSON object are shared with the caller and mutated; after a
     * per-table write the local references are replaced with new sets, so later tables no longer
     * touch the caller's sets.
     */
    public static void iterateTableListData(ArrayList<SMTable> tablesEnvlist, Set<String> tableSchemaSet, Set<String> schemaSet,
                                            MetaDataUtilInputsBean metaDataUtilInputsBean, JSONObject tableSchemaJsonObject, JSONArray sysEnvTblSchema) {
        try {
            String tableName = "", schemaName = "", tableNameWithOutSchema = "";
            String environmentName = "";
            String environmentType = "";
            String jsonDirectory = "";
            String systemName = "";
            String systemEnvironment = "";
            String modelFileName = "";
            String server = "";
            boolean dataModelFlag = false;
            boolean dbFlag = false;

            if (metaDataUtilInputsBean != null) {
                environmentName = metaDataUtilInputsBean.getEnvironmentName();
                environmentType = metaDataUtilInputsBean.getEnvironmentType();
                jsonDirectory = metaDataUtilInputsBean.getJsonDirectory();
                systemName = metaDataUtilInputsBean.getSystemName();
                dataModelFlag = metaDataUtilInputsBean.isDbModuleFlag();
                dbFlag = metaDataUtilInputsBean.isDbFlag();
                systemEnvironment = metaDataUtilInputsBean.getSystemEnvironment();
                modelFileName = metaDataUtilInputsBean.getModelFileName();
                server = metaDataUtilInputsBean.getServer();
            }
            for (int i = 0; i < tablesEnvlist.size(); i++) {
                tableName = "";
                schemaName = "";
                tableNameWithOutSchema = "";

                SMTable tableobj = tablesEnvlist.get(i);
                tableName = tableobj.getTableName();

                // A blank name is kept as is; a null name makes the contains check below throw,
                // and the outer catch then ends the whole loop.
                if (StringUtils.isNotBlank(tableName)) {
                    tableName = tableName.trim();
                    tableName = tableName.toUpperCase();
                }

                // if tablename contains dot than write schema and table, table without schema into json file
                // otherwise write only table name inti json file
                if (tableName.contains(".")) {
                    try {
                        // "SALES.ORDERS" adds "SALES.ORDERS" and "ORDERS" to the table set and
                        // "SALES" to the schema set; "A.B.C" gives schema "A" and table "B.C".
                        tableSchemaSet.add(tableName);
                        if (tableName.contains(".")) {
                            schemaName = tableName.split("\\.")[0].trim();
                            schemaSet.add(schemaName);
                            tableNameWithOutSchema = tableName.substring(tableName.indexOf(".") + 1, tableName.length());
                            tableSchemaSet.add(tableNameWithOutSchema);
                        }
                        //update table, database,server map
                        String evnSysSchema = environmentName + "#" + systemName + "#" + schemaName;
                        String envSys = environmentName + "#" + systemName;

                        DownloadEnvironmentJSON.updateAllTablesMap(tableName, tableNameWithOutSchema, evnSysSchema, envSys, environmentType, jsonDirectory);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (!dataModelFlag) {
                        //update table, database,server map
                        DownloadEnvironmentJSON.updateAllTablesMap(tableName, "", "", systemEnvironment, environmentType, jsonDirectory);
                    } else {
                        /* Update the data model map */
                        if (DownloadEnvironmentJSON.allModules.get(tableName) != null) {
                            // Values accumulate per name: "ENV1", then "ENV1@delim_retem@ENV2"; a
                            // repeated environment is appended again.
                            DownloadEnvironmentJSON.allModules.put(tableName, DownloadEnvironmentJSON.allModules.get(tableName) + MetadataUtil.delimeter + systemEnvironment);
                        } else {
                            DownloadEnvironmentJSON.allModules.put(tableName, systemEnvironment);
                        }
                    }
                    tableSchemaSet.add(tableName);
                }
                /* TableSchemaJSON object using for metadata for each file */
                if (dbFlag) {
                    tableSchemaSet.add(modelFileName);
                    DownloadEnvironmentJSON.updateAllTablesMap(modelFileName, "", "", systemEnvironment, environmentType, jsonDirectory);
                }
                // The live set objects are stored, so additions made after this put still show in
                // the object until the sets are replaced.
                tableSchemaJsonObject.put("Tables", tableSchemaSet);
                tableSchemaJsonObject.put("Schemas", schemaSet);

                // Only when no server is set and dbFlag is false: one file goes in the root and,
                // with an environment type, a second goes in its subfolder, each starting from an
                // empty array. The resets that follow give each table its own names; otherwise the
                // sets keep growing across tables.
                if (StringUtils.isBlank(server) && !dbFlag) {
                    MetadataUtil.writeTableLevelInfoForFileTypes(jsonDirectory, tableName, "", sysEnvTblSchema, tableSchemaJsonObject);
                    if (StringUtils.isNotBlank(environmentType)) {
                        sysEnvTblSchema = new JSONArray();
                        MetadataUtil.writeTableLevelInfoForFileTypes(jsonDirectory, tableName, environmentType, sysEnvTblSchema, tableSchemaJsonObject);
                    }
                    sysEnvTblSchema = new JSONArray();
                    tableSchemaSet = new HashSet<>();
                    schemaSet = new HashSet<>();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Sales, HR,,x" adds "sales", "hr" and "x"; blank entries are skipped. A null argument is
     * caught and printed.
     */
    public static void updateSystemList(String systemNameTextBox) {
        try {
            String[] systemNameArray = systemNameTextBox.split(",");

            for (String sysName : systemNameArray) {
                if (StringUtils.isNotBlank(sysName)) {
                    sysName = sysName.trim();
                    DownloadEnvironmentJSON.systemList.add(sysName.toLowerCase());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The all-tables file is always written outside sync mode; AllDataModel.json is written only
     * when allModules is non-empty.
     */
    public static void writeDataToAllTablesFiles(String jsonDirectory) {
        JSONObject jsonObject1 = new JSONObject();
        try {
            String jsongFilePath = jsonDirectory + DownloadEnvironmentJSON.allTablesFileName;
            String dataModelPath = jsonDirectory + "AllDataModel" + ".json";

            jsonObject1.put("Tables", DownloadEnvironmentJSON.allTables);
            jsonObject1.put("Databases", DownloadEnvironmentJSON.allDb);
            jsonObject1.put("Servers", DownloadEnvironmentJSON.allServers);
            if (!DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile) {
                DownloadEnvironmentJSON.writeDataToFile(jsongFilePath, jsonObject1);
                /* Write the data model tables into their own json file */
                if (DownloadEnvironmentJSON.allModules.size() > 0) {
                    jsonObject1 = new JSONObject();
                    jsonObject1.put("ModelTables", DownloadEnvironmentJSON.allModules);
                    DownloadEnvironmentJSON.writeDataToFile(dataModelPath, jsonObject1);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both separators are regexes for split but plain text for contains. With "," and ":",
     * "CRM:DEV,ERP" adds "CRM:DEV" and "ERP_tseuq_"; blank parts are skipped. Entries are appended
     * to the passed list, which is also returned.
     */
    public static List<String> prepareCatOptionSystemAndEnvList(String sysToSys, String sysToEnv, String systemName, List<String> systemList) {
        String[] systemNameArray = systemName.split(sysToSys);
        for (String sysAndEnvName : systemNameArray) {
            if (StringUtils.isNotBlank(sysAndEnvName)) {
                if (!sysAndEnvName.contains(sysToEnv)) {
                    sysAndEnvName = sysAndEnvName + "_tseuq_";
                }
                systemList.add(sysAndEnvName);
            }
        }
        return systemList;
    }

    /**
     * Keys are lower-cased names and values the names as stored; names differing only in case
     * overwrite each other, and a null name stops the loop through the catch.
     */
    public static void createSystemAndEnvMap(ArrayList<SMSystem> listOfSystems) {
        try {
            for (int m = 0; m < listOfSystems.size(); m++) {
                SMSystem systemObj = listOfSystems.get(m);
                String systemName = systemObj.getSystemName();
                DownloadEnvironmentJSON.systemNamesInLowerCaseMap.put(systemName.toLowerCase(), systemName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With ":", "CRM:DEV:QA" maps "crm" to [dev, qa], and "ERP_tseuq_" maps "erp" to an empty
     * list. An entry with neither marker maps "" to an empty list, and a later entry for the same
     * system replaces the earlier list.
     */
    public static void prepareSystemAndEnvListMap(List<String> systemList, String sysToEnv) {

        systemList.forEach(systemNameAndEnv -> {
            String systemName = "";
            List<String> envrionmentList = new ArrayList<>();

            if (systemNameAndEnv.contains(sysToEnv)) {
                // "CRM:" splits to one part because the trailing empty string is dropped, giving a
                // system with no environments; ":DEV" gives system "" with [dev].
                int length = systemNameAndEnv.split(sysToEnv).length;
                if (length <= 1) {
                    systemName = systemNameAndEnv.split(sysToEnv)[0];
                } else if (length >= 2) {
                    systemName = systemNameAndEnv.split(sysToEnv)[0];
                    for (int i = 1; i < length; i++) {
                        String envName = systemNameAndEnv.split(sysToEnv)[i];
                        envrionmentList.add(envName.toLowerCase());
                    }
                }
            } else if (systemNameAndEnv.contains("_tseuq_")) {
                try {
                    systemName = systemNameAndEnv.split("_tseuq_")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DownloadEnvironmentJSON.systemAndEnvList.put(systemName.toLowerCase(), envrionmentList);
        });

    }
}
