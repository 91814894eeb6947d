/*
 * Example start that plays the host server's part: it builds the inputs map from a .properties
 * file, hands in the stand-in SystemManagerUtil over the catalog file, and runs the plug-in.
 * Usage: RunDownload <inputs.properties>
 */
package example;

import com.ads.api.util.SystemManagerUtil;
import com.quarazo.getallEnv.DownloadEnvironmentJSON;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;

public class RunDownload {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(args[0])) {
            properties.load(reader);
        }
        Map<String, Object> inputsMap = new HashMap<String, Object>();
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            if ("catalog".equals(key)) {
                inputsMap.put("systemManagerUtil", new SystemManagerUtil(value));
            } else if ("dbList".equals(key)) {
                ArrayList<String> dbList = new ArrayList<String>();
                for (String name : value.split(",")) {
                    dbList.add(name.trim());
                }
                inputsMap.put(key, dbList);
            } else if ("isMapSyncupInstaedOfJsonFile".equals(key)) {
                DownloadEnvironmentJSON.isMapSyncupInstaedOfJsonFile = Boolean.parseBoolean(value);
            } else {
                inputsMap.put(key, value);
            }
        }
        System.out.println(DownloadEnvironmentJSON.downloadMetadataAsFiles(inputsMap));
    }
}
