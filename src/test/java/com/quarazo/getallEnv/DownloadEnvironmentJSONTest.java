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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadEnvironmentJSONTest {

    static final String CATALOG = "{\"systems\": [{\"systemId\": 1, \"systemName\": \"Sales\", \"environments\": ["
            + "{\"environmentId\": 11, \"systemEnvironmentName\": \"Dev\", \"systemEnvironmentType\": \"DEV\","
            + " \"databaseType\": \"Oracle\", \"databaseName\": \"sales\", \"databaseIPAddress\": \"srv-1\","
            + " \"tables\": [\"HR.EMP\", \"DEPT\"]},"
            + "{\"environmentId\": 12, \"systemEnvironmentName\": \"Test\", \"systemEnvironmentType\": \"DEV\","
            + " \"databaseType\": \"Oracle\", \"databaseName\": \"sales\", \"databaseIPAddress\": \"srv-1\","
            + " \"tables\": [\"DEPT\", \"ORDERS\"]},"
            + "{\"environmentId\": 13, \"systemEnvironmentName\": \"Feeds\", \"systemEnvironmentType\": \"DEV\","
            + " \"databaseType\": \"csv\", \"tables\": [\"rates.csv\"]}]}]}";

    @TempDir
    Path temp;
    Map<String, Object> inputs;
    String out;

    @BeforeEach
    void inputs() throws Exception {
        Path catalog = temp.resolve("catalog.json");
        Files.write(catalog, CATALOG.getBytes(StandardCharsets.UTF_8));
        out = temp.resolve("out").toString();
        inputs = new HashMap<String, Object>();
        inputs.put("systemManagerUtil", new SystemManagerUtil(catalog.toString()));
        inputs.put("filePath", out);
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

    static Map<?, ?> section(String allTablesPath, String name) throws Exception {
        return (Map<?, ?>) ((JSONObject) read(allTablesPath)).get(name);
    }

    @Test
    void allSystemsGivePerDatabaseFileAndAllTables() throws Exception {
        assertEquals("The Json files of all Environment are created Successfully.",
                DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs));

        JSONArray perDatabase = (JSONArray) read(out + "/SRV_1_SALES.json");
        assertEquals(2, perDatabase.size());
        JSONObject dev = (JSONObject) perDatabase.get(0);
        assertEquals("Sales", dev.get("SystemName"));
        assertEquals("Dev", dev.get("EnvironmentName"));
        assertTrue(((List<?>) dev.get("Tables")).containsAll(Arrays.asList("HR.EMP", "EMP", "DEPT")));
        assertEquals(Arrays.asList("HR"), dev.get("Schemas"));
        assertEquals("Test", ((JSONObject) perDatabase.get(1)).get("EnvironmentName"));

        String allTables = out + "/AllTables.json";
        assertEquals("Dev#Sales@ERWIN@Test#Sales", section(allTables, "Tables").get("DEPT"));
        assertEquals("Dev#Sales#HR", section(allTables, "Tables").get("EMP"));
        assertEquals("SRV_1@ERWIN@SRV_1", section(allTables, "Databases").get("SALES"));
        assertTrue(((String) section(allTables, "Servers").get("SRV_1")).startsWith("SALES@SCHEMALIST_ERWIN@[HR]"));
    }

    @Test
    void fileTypeEnvironmentWritesNoDelimiterFileInWorkingDirectory() throws Exception {
        File stray = new File(MetadataUtil.delimeter);
        FileUtils.deleteQuietly(stray);
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        assertFalse(stray.exists());
        assertTrue(new File(out, "RATES_CSV.json").exists());
    }

    @Test
    void perTypeAllTablesKeepsEveryEnvironmentOfTheType() throws Exception {
        DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs);
        assertEquals("Dev#Sales@ERWIN@Test#Sales", section(out + "/DEV/AllTables.json", "Tables").get("DEPT"));
    }

    @Test
    void blankFilePathReturnsMessageAndWritesNothing() throws Exception {
        inputs.put("filePath", " ");
        String[] before = new File(".").list();
        assertEquals("Kindly Specify a MetaData_Directory.", DownloadEnvironmentJSON.downloadMetadataAsFiles(inputs));
        assertEquals(before.length, new File(".").list().length);
        assertEquals(1, temp.toFile().list().length);
    }
}
