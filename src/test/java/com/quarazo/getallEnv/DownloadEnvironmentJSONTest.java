package com.quarazo.getallEnv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ads.api.util.SystemManagerUtil;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadEnvironmentJSONTest {

    /**
     * The catalog is written with single quotes, and the replace turns them into the double quotes
     * JSON needs, so no value may hold an apostrophe. The Java escape for the Legacy server
     * reaches the file as two backslashes, which the JSON parser reads as one. The entries cover
     * several cases: DEPT shared by Dev and Test, a schema-qualified HR.EMP, csv, json and erwin
     * types, a csv environment without tables, an environment without a type, a SQL Server URL,
     * and names that start with special characters.
     */
    static final String CATALOG = ("{'systems': [{'systemId': 1, 'systemName': 'Sales', 'environments': ["
            + "{'environmentId': 11, 'systemEnvironmentName': 'Dev', 'systemEnvironmentType': 'DEV',"
            + " 'databaseType': 'Oracle', 'databaseName': 'sales', 'databaseIPAddress': 'srv-1',"
            + " 'tables': ['HR.EMP', 'DEPT']},"
            + "{'environmentId': 12, 'systemEnvironmentName': 'Test', 'systemEnvironmentType': 'DEV',"
            + " 'databaseType': 'Oracle', 'databaseName': 'sales', 'databaseIPAddress': 'srv-1',"
            + " 'tables': ['DEPT', 'ORDERS']},"
            + "{'environmentId': 13, 'systemEnvironmentName': 'Feeds', 'systemEnvironmentType': 'DEV',"
            + " 'databaseType': 'csv', 'tables': ['rates.csv', 'fx.csv']}]},"
            + "{'systemId': 2, 'systemName': 'Finance', 'environments': ["
            + "{'environmentId': 20, 'systemEnvironmentName': 'Drop', 'systemEnvironmentType': 'PROD', 'databaseType': 'csv'},"
            + "{'environmentId': 21, 'systemEnvironmentName': 'Prod', 'systemEnvironmentType': 'PROD',"
            + " 'databaseType': 'SqlServerWindows', 'databaseName': 'x', 'databaseIPAddress': 'y',"
            + " 'databaseURL': 'jdbc:jtds:sqlserver://host-2:1433/ledger;domain=D', 'tables': ['GL']},"
            + "{'environmentId': 22, 'systemEnvironmentName': 'Api', 'systemEnvironmentType': 'PROD',"
            + " 'databaseType': 'json', 'modelFileName': 'invoice.json', 'tables': ['INVOICE']},"
            + "{'environmentId': 23, 'systemEnvironmentName': 'Model', 'databaseType': 'erwin', 'tables': ['CUSTOMER']},"
            + "{'environmentId': 24, 'systemEnvironmentName': 'Legacy', 'databaseType': 'Oracle',"
            + " 'databaseName': '_hr', 'databaseIPAddress': '\\\\srv-9', 'tables': ['PAY']}]}]}").replace('\'', '"');

    @TempDir
    Path temp;
    Map<String, Object> inputs;
    String out;

    @BeforeEach
    void inputs() throws Exception {
        Path catalog = temp.resolve("catalog.json");
        Files.write(catalog, CATALOG.getBytes(StandardCharsets.UTF_8));
        // Only a path: nothing creates it before the run, so every file found under it comes from
        // the plug-in.
        out = temp.resolve("out").toString();
        inputs = new HashMap<String, Object>();
        inputs.put("systemManagerUtil", new SystemManagerUtil(catalog.toString()));
        inputs.put("filePath", out);
        // An empty folder puts the output straight under out; folderRemoveDirAndAllTablesName sets
        // a subfolder instead.
        inputs.put("folder", "");
        inputs.put("logFilePath", temp.resolve("logs").toString());
        inputs.put("logFileName", "run");
        inputs.put("logHeaderWithCATParam", "header");
    }

    static Object read(String path) throws Exception {
        try (FileReader reader = new FileReader(path)) {
            return new JSONParser().parse(reader);
        }
    }

    /**
     * Returns the EnvironmentName of each entry of a per-database file in file order, so a test
     * can check which environments were kept and that nothing was duplicated.
     */
    static List<Object> environments(String perDatabasePath) throws Exception {
        List<Object> names = new ArrayList<Object>();
        for (Object entry : (JSONArray) read(perDatabasePath)) {
            names.add(((JSONObject) entry).get("EnvironmentName"));
        }
        return names;
    }

    /**
     * Pulls one top-level object, such as Tables, Databases or Servers, out of an AllTables-style
     * file.
     */
    static Map<?, ?> section(String allTablesPath, String name) throws Exception {
        return (Map<?, ?>) ((JSONObject) read(allTablesPath)).get(name);
    }

    @Test
    void allSystemsGivePerDatabaseFileAndAllTables() throws Exception {
        assertEquals("The Json files of all Environment are created Successfully.",
                DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs));

        // Dev and Test share server srv-1 and database sales, so both land in one file named from
        // the server and the database, uppercased, with the dash turned into an underscore.
        JSONArray perDatabase = (JSONArray) read(out + "/SRV_1_SALES.json");
        assertEquals(2, perDatabase.size());
        JSONObject dev = (JSONObject) perDatabase.get(0);
        assertEquals("Sales", dev.get("SystemName"));
        assertEquals("Dev", dev.get("EnvironmentName"));
        // HR.EMP is expected both in full and as the bare EMP, and its schema part HR fills
        // Schemas.
        assertTrue(((List<?>) dev.get("Tables")).containsAll(Arrays.asList("HR.EMP", "EMP", "DEPT")));
        assertEquals(Arrays.asList("HR"), dev.get("Schemas"));
        assertEquals("Test", ((JSONObject) perDatabase.get(1)).get("EnvironmentName"));

        String allTables = out + "/AllTables.json";
        // A table found in several environments keeps each one as Environment#System, joined by
        // @ERWIN@. A table with a schema gets a third part, so EMP gives Dev#Sales#HR.
        assertEquals("Dev#Sales@ERWIN@Test#Sales", section(allTables, "Tables").get("DEPT"));
        assertEquals("Dev#Sales#HR", section(allTables, "Tables").get("EMP"));
        // Each environment on the database adds its server again, so the two Sales environments
        // give SRV_1 twice.
        assertEquals("SRV_1@ERWIN@SRV_1", section(allTables, "Databases").get("SALES"));
        assertTrue(((String) section(allTables, "Servers").get("SRV_1")).startsWith("SALES@SCHEMALIST_ERWIN@[HR]"));
        // A log file is expected under logFilePath, named from logFileName plus an underscore
        // suffix, and holding only the header text.
        File[] logs = temp.resolve("logs").toFile().listFiles();
        assertTrue(logs[0].getName().startsWith("run_"));
        assertEquals("header", FileUtils.readFileToString(logs[0], StandardCharsets.UTF_8));
    }

    @Test
    void fileTypeEnvironmentWritesNoDelimiterFileInWorkingDirectory() throws Exception {
        // The file named after the delimiter constant is deleted first, so a leftover from an
        // earlier run can't hide one created now by the csv environment.
        File stray = new File(MetadataUtil.delimeter);
        FileUtils.deleteQuietly(stray);
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        assertFalse(stray.exists());
        // Each table of a csv environment gets its own file, named after the table, so rates.csv
        // gives RATES_CSV.json.
        assertTrue(new File(out, "RATES_CSV.json").exists());
    }

    @Test
    void perTypeAllTablesKeepsEveryEnvironmentOfTheType() throws Exception {
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        // Dev and Test are both of type DEV, so the DEV subfolder's AllTables.json gets the same
        // DEPT value as the top-level one.
        assertEquals("Dev#Sales@ERWIN@Test#Sales", section(out + "/DEV/AllTables.json", "Tables").get("DEPT"));
    }

    @Test
    void blankFilePathReturnsMessageAndWritesNothing() throws Exception {
        inputs.put("filePath", " ");
        // A blank path must create nothing. The working directory keeps its entry count, and the
        // temp folder holds only catalog.json, so neither out nor the log folder appears.
        String[] before = new File(".").list();
        assertEquals("Kindly Specify a MetaData_Directory.", DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs));
        assertEquals(before.length, new File(".").list().length);
        assertEquals(1, temp.toFile().list().length);
    }

    /**
     * Specific mode splits systemAndEnvName into entries on sysToSys, and splits a system from an
     * environment on sysToEnv. A bare system name stands for all of its environments.
     */
    void specific(String includeOrExclude, String systemAndEnvName) {
        inputs.put("isSpecific", "true");
        inputs.put("includeOrExcludeSystem", includeOrExclude);
        inputs.put("sysToSys", ",");
        inputs.put("sysToEnv", "::");
        inputs.put("systemAndEnvName", systemAndEnvName);
    }

    @Test
    void secondRunReplacesTheFilesOfTheFirst() throws Exception {
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        // Dev and Test each appear once, so the second run rewrote the file instead of appending
        // to it.
        assertEquals(Arrays.asList("Dev", "Test"), environments(out + "/SRV_1_SALES.json"));
        assertEquals(Arrays.asList("Feeds"), environments(out + "/FX_CSV.json"));
    }

    @Test
    void folderRemoveDirAndAllTablesName() throws Exception {
        File json = new File(out, "erwin/json");
        FileUtils.write(new File(json, "stale.json"), "[]", StandardCharsets.UTF_8);
        inputs.put("folder", "/erwin/json");
        inputs.put("removeDir", "true");
        inputs.put("fileNameForAllTables", "Lookup.json");
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        // removeDir empties the target folder before writing, and fileNameForAllTables replaces
        // the AllTables.json name.
        assertFalse(new File(json, "stale.json").exists());
        assertTrue(new File(json, "SRV_1_SALES.json").exists());
        assertEquals("Dev#Sales#HR", section(json + "/Lookup.json", "Tables").get("EMP"));
        assertFalse(new File(json, "AllTables.json").exists());
    }

    @Test
    void includeTakesListedSystemsAndEnvironments() throws Exception {
        // Sales is narrowed to Test, Finance keeps all its environments, and the unknown name Nope
        // must not stop the run. Feeds is not listed, so RATES_CSV.json is absent.
        specific("include", "Sales::Test,Finance,Nope");
        assertEquals("The Json files of all Environment are created Successfully.",
                DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs));
        assertEquals(Arrays.asList("Test"), environments(out + "/SRV_1_SALES.json"));
        assertFalse(new File(out, "RATES_CSV.json").exists());
        assertTrue(new File(out, "HOST_2_LEDGER.json").exists());
    }

    @Test
    void excludeSkipsListedSystemsAndEnvironments() throws Exception {
        // Exclude mode drops only Dev from Sales, keeps Feeds and the rest of Sales, and drops all
        // of Finance.
        specific("exclude", "Sales::Dev,Finance");
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        assertEquals(Arrays.asList("Test"), environments(out + "/SRV_1_SALES.json"));
        assertTrue(new File(out, "RATES_CSV.json").exists());
        assertFalse(new File(out, "HOST_2_LEDGER.json").exists());
    }

    @Test
    void schedulerMatchesSystemNameInAnyCase() throws Exception {
        // Outside scheduler mode the mixed-case sALES matches no system, so no Sales file appears.
        // With runningModeType Scheduler the same name matches Sales in any case, while Finance
        // stays out in both runs.
        specific("include", "sALES");
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        assertFalse(new File(out, "SRV_1_SALES.json").exists());

        inputs.put("runningModeType", "Scheduler");
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        assertEquals(Arrays.asList("Dev", "Test"), environments(out + "/SRV_1_SALES.json"));
        assertFalse(new File(out, "HOST_2_LEDGER.json").exists());
    }

    @Test
    void perEnvironmentTypeFilesUnlessTurnedOff() throws Exception {
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        assertEquals(Arrays.asList("Dev", "Test"), environments(out + "/DEV/SRV_1_SALES.json"));
        // In PROD only Prod carries a URL, so LEDGER maps to the single server HOST_2, and DEPT, a
        // DEV table, is absent.
        assertEquals("HOST_2", section(out + "/PROD/AllTables.json", "Databases").get("LEDGER"));
        assertEquals("Prod#Finance", section(out + "/PROD/AllTables.json", "Tables").get("GL"));
        assertEquals(null, section(out + "/PROD/AllTables.json", "Tables").get("DEPT"));

        // Turning the type subfolders off together with removeDir removes the DEV and PROD folders
        // left by the first run.
        inputs.put("duplicateEnvTypeSupport", "false");
        inputs.put("removeDir", "true");
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        assertFalse(new File(out, "DEV").exists());
        assertFalse(new File(out, "PROD").exists());
        assertTrue(new File(out, "SRV_1_SALES.json").exists());
    }

    @Test
    void fileAndModelTypes() throws Exception {
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        JSONObject fx = (JSONObject) ((JSONArray) read(out + "/FX_CSV.json")).get(0);
        assertEquals("Feeds", fx.get("EnvironmentName"));
        // FX_CSV.json lists only its own table, FX.CSV, and not the other csv table of the same
        // environment.
        assertFalse(((List<?>) fx.get("Tables")).contains("RATES.CSV"));
        assertTrue(((List<?>) fx.get("Tables")).contains("FX.CSV"));
        // A json-type environment is named by its modelFileName, so invoice.json gives
        // INVOICE.json, and it is also written under its PROD type folder.
        JSONObject invoice = (JSONObject) ((JSONArray) read(out + "/INVOICE.json")).get(0);
        assertEquals("Api", invoice.get("EnvironmentName"));
        assertTrue(new File(out, "PROD/INVOICE.json").exists());
        // The erwin environment, which has no environment type, is expected in AllDataModel.json
        // under ModelTables.
        assertEquals("Model#Finance", section(out + "/AllDataModel.json", "ModelTables").get("CUSTOMER"));
    }

    @Test
    void namesFromSqlServerUrlAndLinuxServer() throws Exception {
        inputs.put("isLinux", "true");
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        // For SQL Server the names come from the URL's host-2 and ledger, not from databaseName x
        // or databaseIPAddress y.
        assertTrue(new File(out, "HOST_2_LEDGER.json").exists());
        // With isLinux set, the leading backslash of the server and the leading underscore of _hr
        // are stripped, giving SRV_9_HR.json. PAY has no schema, so the schema list is empty.
        assertTrue(new File(out, "SRV_9_HR.json").exists());
        assertEquals("HR@SCHEMALIST_ERWIN@[]", section(out + "/AllTables.json", "Servers").get("SRV_9"));
    }

    @Test
    void dbListSkipsListedTypes() throws Exception {
        // dbList matches Oracle in any case and skips both Oracle environments, while the SQL
        // Server one is still written.
        inputs.put("dbList", new ArrayList<String>(Arrays.asList("oracle")));
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        assertFalse(new File(out, "SRV_1_SALES.json").exists());
        assertFalse(new File(out, "__SRV_9__HR.json").exists());
        assertTrue(new File(out, "HOST_2_LEDGER.json").exists());
    }

    @Test
    void mapSyncupFillsMapsAndWritesNoFile() throws Exception {
        // The flag is static, so it is reset in finally, keeping later tests on file output even
        // if the run throws.
        DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile = true;
        try {
            DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        } finally {
            DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile = false;
        }
        assertEquals("Dev#Sales@ERWIN@Test#Sales", DownloadEnvironmentJSON.allTables.get("DEPT"));
        assertEquals("Model#Finance", DownloadEnvironmentJSON.allModules.get("CUSTOMER"));
        // Files.walk fails on a missing folder, so the run is expected to create out but put no
        // regular file in it.
        try (Stream<Path> files = Files.walk(Paths.get(out))) {
            assertEquals(0, files.filter(Files::isRegularFile).count());
        }
    }

    @Test
    void urlAndFilePathRules() {
        // Database and server are taken after //, uppercased, with the port and the ;options
        // dropped, and returned database first around the separator. Without // both sides are
        // empty.
        assertEquals("DB@delim_retem@HOST", MetadataUtil.getDBAndServerFromEnvUrl("jdbc:jtds:sqlserver://host:1433/db;domain=D"));
        assertEquals("@delim_retem@", MetadataUtil.getDBAndServerFromEnvUrl("jdbc:jtds:sqlserver:host"));
        assertEquals("DB@delim_retem@HOST", MetadataUtil.getDBAndServerFromEnvUrl("//host:1433/db;opt=1"));
        // With no server, the path and name come from the model name. Given server srv-1 and
        // database sales, they come from those, as SRV_1_SALES.
        assertEquals("/o/INVOICE.json@delim_retem@INVOICE",
                MetadataUtil.prepareDbAndServerFilePath("invoice", "", true, "/o/", "", ""));
        assertEquals("/o/SRV_1_SALES.json@delim_retem@SRV_1_SALES",
                MetadataUtil.prepareDbAndServerFilePath("invoice", "srv-1", true, "/o/", "sales", ""));
    }

    @Test
    void nameAndPathRules() throws Exception {
        // Leading backslashes and dashes are all removed, which leaves an empty string, and null
        // comes back as null.
        assertEquals("", DownloadEnvironmentJSON.replaceSpecialCharaterFromStart("\\--"));
        assertEquals(null, DownloadEnvironmentJSON.replaceSpecialCharaterFromStart(null));
        String logs = temp.resolve("logs").toString();
        // The folder is appended only when the path does not already end with it, and a trailing
        // slash is added in both cases.
        assertEquals(out + "/erwin/json/",
                DownloadEnvironmentJSON.getFormedPath(out + "/erwin/json", logs, "run", "", "/erwin/json"));
        assertEquals(out + "/erwin/json/",
                DownloadEnvironmentJSON.getFormedPath(out + "/erwin", logs, "run", "", "/erwin/json"));
        // A missing file gives an empty map instead of an error.
        assertTrue(DownloadEnvironmentJSON.getMap(out + "/missing.json", "Tables").isEmpty());
    }
}
