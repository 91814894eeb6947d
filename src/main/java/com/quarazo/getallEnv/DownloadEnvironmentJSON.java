/*
 * Downloads environment metadata from a SystemManagerUtil and writes it as JSON files under a
 * formed output directory, while building cross-reference maps of tables, databases and servers.
 * downloadMetadataAsFiles is the entry point. It resets the static state, reads its options from
 * inputsMap, forms and creates the directory, and writes the log header. It can clean the
 * directory, then chooses systems from an include list or from all systems less the excluded ones.
 * It passes each system's environments to iterateEnvironmentListData, which fills the maps through
 * the update methods and MetadataUtil and writes each environment's files. All state is static, so
 * every caller shares one run's maps until the next run resets them.
 */
package com.quarazo.getallEnv;

import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMSystem;
import com.ads.api.beans.sm.SMTable;
import com.ads.api.util.SystemManagerUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DownloadEnvironmentJSON {
	public static Logger logger = Logger
			.getLogger(DownloadEnvironmentJSON.class.getName());
	/**
	 * Run-wide maps keyed by table name, database or server. A key seen again gets the new value
	 * appended after delimeter, so one entry can list several environments.
	 */
	static HashMap<String, String> allTables = null;
	/**
	 * Per-environment-type counterparts of the run-wide maps. iterateEnvironmentListData replaces
	 * them for each environment, and the update methods reload them from that type's AllTables
	 * file on disk.
	 */
	static HashMap<String, String> allTablesEnvType = null;
	static HashMap<String, String> allModules = null;
	static HashMap<String, String> allDb = null;
	static HashMap<String, String> allServers = null;
	static HashMap<String, String> allServersEnvType = null;
	static HashMap<String, String> allDbEnvType = null;

	/**
	 * Timestamp taken once per run in the pattern yyyy-MM-dd_HH-mm-ss and appended to the log file
	 * name, so every log write in one run goes to the same file.
	 */
	static String executionDateForFile = null;
	/**
	 * Joins several values kept under one map key: a value "A" followed by "B" is stored as "A" +
	 * delimeter + "B".
	 */
	static String delimeter = "@ERWIN@";
	/**
	 * Separates a database name from the text of its schema set in the server maps, as in "SALES"
	 * + schemaDelimeter + "[DBO, HR]".
	 */
	static String schemaDelimeter = "@SCHEMALIST_ERWIN@";
	static String allTablesFileName = "";
	/**
	 * Paths already deleted in this run, so deleteJsonMetadataFile removes each path at most once.
	 */
	static Set<String> deletFileList = new HashSet<String>();

	static List<String> systemList = new ArrayList<String>();
	/**
	 * Maps a lower-cased system name to its stored spelling, so include-mode lookups succeed
	 * whatever case the user typed.
	 */
	static Map<String, String> systemNamesInLowerCaseMap = new HashMap<String, String>();
	/**
	 * Lower-cased system name to environment names for exclude mode. An empty list skips the whole
	 * system; a non-empty list skips only the named environments.
	 */
	static Map<String, List<String>> systemAndEnvList = new HashMap<String, List<String>>();
	public static boolean isMapSyncupInstaedOfJsonFile = false;

	/**
	 * Returns a status message. If filePath is blank, it returns getFormedPath's prompt instead
	 * and processes nothing. inputsMap must hold a SystemManagerUtil under "systemManagerUtil",
	 * and "dbList", when present, must be an ArrayList.
	 */
	public static String downloadMetadataAsFiles(
			Map<String, Object> inputsMap) {
		// Reset must come first, or maps from an earlier run would leak into this run's AllTables
		// output.
		clearStaticFeilds();
		String isLinux = "";
		String duplicateEnvSupport = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		// Must be set before getFormedPath, which names the log file with it.
		executionDateForFile = df.format(new Date());
		SystemManagerUtil systemManagerUtil = (SystemManagerUtil) inputsMap
				.get("systemManagerUtil");
		String jsonDirectory = (String) inputsMap.get("filePath");
		String jsonFolder = (String) inputsMap.get("folder");
		String logFilePath = (String) inputsMap.get("logFilePath");
		String logFileName = (String) inputsMap.get("logFileName");
		String logHeaderWithCATParam = (String) inputsMap
				.get("logHeaderWithCATParam");
		String removeDir = (String) inputsMap.get("removeDir");
		String sysToSys = "";
		String sysToEnv = "";
		String systemAndEnvName = "";
		String isSpecific = "";
		String includeOrExcludeSystem = "";

		String runningModeType = "";
		if (inputsMap.get("sysToSys") != null)
			sysToSys = (String) inputsMap.get("sysToSys");
		if (inputsMap.get("sysToEnv") != null)
			sysToEnv = (String) inputsMap.get("sysToEnv");
		if (inputsMap.get("systemAndEnvName") != null)
			systemAndEnvName = (String) inputsMap.get("systemAndEnvName");
		if (inputsMap.get("isSpecific") != null)
			isSpecific = (String) inputsMap.get("isSpecific");
		if (inputsMap.get("includeOrExcludeSystem") != null)
			includeOrExcludeSystem = (String) inputsMap
					.get("includeOrExcludeSystem");
		if (inputsMap.get("runningModeType") != null)
			runningModeType = (String) inputsMap.get("runningModeType");
		if (inputsMap.get("isLinux") != null)
			isLinux = (String) inputsMap.get("isLinux");
		if (inputsMap.get("duplicateEnvTypeSupport") != null)
			duplicateEnvSupport = (String) inputsMap
					.get("duplicateEnvTypeSupport");
		// The AllTables file name falls back to AllTables.json when no name is given.
		if (inputsMap.get("fileNameForAllTables") != null)
			allTablesFileName = (String) inputsMap.get("fileNameForAllTables");
		else
			allTablesFileName = "AllTables.json";
		ArrayList<String> ignoreDbTypeList = (ArrayList<String>) inputsMap
				.get("dbList");

		// Forms and creates the output directory and writes the log header. From here on,
		// jsonDirectory ends with "/".
		jsonDirectory = getFormedPath(jsonDirectory, logFilePath, logFileName,
				logHeaderWithCATParam, jsonFolder);
		// A blank directory gives getFormedPath's message in place of a path.
		if (StringUtils.isBlank((String) inputsMap.get("filePath")))
			return jsonDirectory;
		
		// Cleaning runs on the formed directory, before any file of this run is written.
		if ("true".equalsIgnoreCase(removeDir)) {
			removeDirctoryFiles(jsonDirectory, logFilePath, logFileName);
		}

		if (StringUtils.isNotBlank(systemAndEnvName)
				&& "true".equalsIgnoreCase(isSpecific)) {
			systemList = MetadataUtil.prepareCatOptionSystemAndEnvList(
					sysToSys, sysToEnv, systemAndEnvName, systemList);
		}
		ArrayList<SMSystem> alSystems = null;
		String message = "The Json files of all Environment are created Successfully.";
		try {
			alSystems = systemManagerUtil.getSystems();
			if ("true".equalsIgnoreCase(isSpecific)
					&& "Scheduler".equalsIgnoreCase(runningModeType)) {
				MetadataUtil.createSystemAndEnvMap(alSystems);
			}
			// Include mode: only the systems named in systemList are processed, each with its own
			// environment filter.
			if ("true".equalsIgnoreCase(isSpecific) && !systemList.isEmpty()
					&& "include".equalsIgnoreCase(includeOrExcludeSystem)) {
				for (String systemNameAndEnv : systemList) {
					int systemId = 0;
					String systemName = "";
					boolean isDownloadAllEnvironments = false;
					List<String> envrionmentList = new ArrayList<String>();
					// sysToEnv is used as a regular expression by split. With "~", the entry
					// "Sales~Dev~Prod" gives system "Sales" and environments ["dev","prod"].
					// "Sales~" splits to length 1, because trailing empty parts are dropped, and
					// selects every environment.
					if (systemNameAndEnv.contains(sysToEnv)) {
						int length = systemNameAndEnv.split(sysToEnv).length;
						if (length <= 1) {
							systemName = systemNameAndEnv.split(sysToEnv)[0];
							isDownloadAllEnvironments = true;
						} else if (length >= 2) {
							systemName = systemNameAndEnv.split(sysToEnv)[0];
							for (int i = 1; i < length; i++) {
								String envName = systemNameAndEnv
										.split(sysToEnv)[i];
								envrionmentList.add(envName.toLowerCase());
							}
						}
					} else if (systemNameAndEnv.contains("_tseuq_")) {
						try {
							systemName = systemNameAndEnv.split("_tseuq_")[0];
							isDownloadAllEnvironments = true;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Restores the stored spelling before the id lookup. A failing lookup is
					// printed and leaves systemId at 0, which leads to the not-available log
					// below.
					try {
						if (systemNamesInLowerCaseMap.get(systemName
								.toLowerCase()) != null)
							systemName = systemNamesInLowerCaseMap
									.get(systemName.toLowerCase());
						systemId = systemManagerUtil.getSystemId(systemName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					logger.info("SystemName---" + systemName);
					if (systemId > 0) {
						ArrayList<SMEnvironment> listofEnvironments = systemManagerUtil
								.getEnvironments(systemId);
						iterateEnvironmentListData(listofEnvironments,
								isLinux, duplicateEnvSupport,
								systemManagerUtil, systemName,
								ignoreDbTypeList, jsonDirectory,
								isDownloadAllEnvironments, envrionmentList,
								includeOrExcludeSystem);
					} else {
						String logMessage = "\nSystem Name : "
								+ systemName
								+ " is not available in metadata,please provide valid system name to process the execution\n";
						logger.info(logMessage);
					}
				}
			} else {
				// Default for the all-systems loop: every environment unless an exclude list
				// narrows a system.
				boolean isDownloadAllEnvironments = true;
				if ("true".equalsIgnoreCase(isSpecific)
						&& !systemList.isEmpty()
						&& "exclude".equalsIgnoreCase(includeOrExcludeSystem)) {
					MetadataUtil.prepareSystemAndEnvListMap(systemList,
							sysToEnv);
				}
				for (int m = 0; m < alSystems.size(); m++) {
					SMSystem system = alSystems.get(m);
					int systemId = system.getSystemId();
					String systemName = system.getSystemName();
					List<String> envrionmentList = new ArrayList<String>();
					String systemKey = systemName.toLowerCase();
					// Only systems listed for exclusion are narrowed. Unlisted systems keep the
					// full environment list.
					if ("exclude".equalsIgnoreCase(includeOrExcludeSystem)
							&& systemAndEnvList.get(systemKey) != null) {
						envrionmentList = systemAndEnvList.get(systemKey);
						if (envrionmentList.isEmpty()) {
							continue;
						} else {
							isDownloadAllEnvironments = false;
						}
					}
					ArrayList<SMEnvironment> listofEnvironments = systemManagerUtil
							.getEnvironments(systemId);
					iterateEnvironmentListData(listofEnvironments, isLinux,
							duplicateEnvSupport, systemManagerUtil,
							systemName, ignoreDbTypeList, jsonDirectory,
							isDownloadAllEnvironments, envrionmentList,
							includeOrExcludeSystem);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			message = "The Json files of all Environment are not created completely: " + e1;
		}
		// Runs even after a failure, so AllTables reflects whatever was gathered before it.
		MetadataUtil.writeDataToAllTablesFiles(jsonDirectory);
		return message;
	}

	/**
	 * Runs once per environment: filters by the include or exclude list, fetches the full
	 * environment, records its database and server, lets MetadataUtil handle its tables, and
	 * writes its JSON files. Environment names are compared in lower case.
	 */
	public static void iterateEnvironmentListData(
			ArrayList<SMEnvironment> listofEnvironments, String isLinux,
			String duplicateEnvSupport, SystemManagerUtil systemManagerUtil,
			String systemName, List<String> ignoreDbTypeList,
			String jsonDirectory, boolean isDownloadAllEnvironments,
			List<String> envrionmentList, String includeOrExcludeSystem) {
		try {
			// Each environment has its own try, so one that throws does not stop the rest.
			for (int n = 0; n < listofEnvironments.size(); n++) try {
				// Fresh per-type maps for each environment. Earlier environments of the same type
				// reach them only through the per-type file on disk.
				allTablesEnvType = new HashMap<String, String>();
				allDbEnvType = new HashMap<String, String>();
				allServersEnvType = new HashMap<String, String>();
				Set<String> tableSchemaSet = new HashSet<String>();
				Set<String> schemaSet = new HashSet<String>();
				JSONObject tableSchemaJsonObject = new JSONObject();
				JSONArray sysEnvTblSchema = new JSONArray();
				SMEnvironment smEnvironment = listofEnvironments.get(n);
				int environmentId = smEnvironment.getEnvironmentId();
				String serverName = smEnvironment.getDatabaseIPAddress();
				// Strips leading non-alphanumeric characters, so "//db01" becomes "db01".
				if ("true".equalsIgnoreCase(isLinux)) {
					serverName = replaceSpecialCharaterFromStart(serverName);
				}
				String environmentName = smEnvironment
						.getSystemEnvironmentName();
				// Include filter: with a non-empty list and isDownloadAllEnvironments false, only
				// listed environments pass. For example, list ["dev"] rejects "Prod".
				if (envrionmentList.isEmpty()
						|| isDownloadAllEnvironments
						|| envrionmentList.contains(environmentName
								.toLowerCase())
						|| !"include".equalsIgnoreCase(includeOrExcludeSystem)) {
					// Exclude filter: with a non-empty list and isDownloadAllEnvironments false,
					// listed environments are skipped. For example, list ["dev"] skips "Dev".
					if (envrionmentList.isEmpty()
							|| isDownloadAllEnvironments
							|| !envrionmentList.contains(environmentName
									.toLowerCase())
							|| !"exclude".equalsIgnoreCase(includeOrExcludeSystem)) {

						String databaseUrl = smEnvironment.getDatabaseURL();
						String environmentType = smEnvironment
								.getSystemEnvironmentType();
						// Only the exact value "false", in any case, blanks the type and so turns
						// off every per-type map and file. A blank setting keeps the type.
						if ("false".equalsIgnoreCase(duplicateEnvSupport)) {
							environmentType = "";
						}
						// Re-fetched by id. Model file, database type and database name below are
						// read from this object; URL and type were read from the list entry.
						smEnvironment = systemManagerUtil
								.getEnvironment(environmentId);
						String modelFileName = "";
						try {
							modelFileName = smEnvironment.getModelFileName();
							
							if( StringUtils.isNotBlank( modelFileName ) ) {
								// Uppercases the name and drops these extensions wherever they
								// occur, so "model.json" becomes "MODEL" and "a.xlsx" becomes "A".
								// .XLSX is removed before .XLX.
								modelFileName = modelFileName.toUpperCase()
									.replace( ".JSON", "" )
									.replace( ".XSD", "" )
									.replace( ".XLSX", "" ).replace( ".XLX", "" );
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String databaseType = smEnvironment.getDatabaseType();

						boolean datamoduleFlag = databaseType
								.equalsIgnoreCase("erwin")
								|| databaseType.equalsIgnoreCase("erwin9");
						boolean dbFlag = databaseType.equalsIgnoreCase("json")
								|| databaseType.equalsIgnoreCase("xsd");

						boolean ignoreFileTypeEntryInTheAllTablesDatabaseField = MetadataUtil
								.isIgnoreFileTypeEntryInTheAllTablesDatabaseField(databaseType);

						// Environments whose database type MetadataUtil reports as ignored produce
						// no maps and no files.
						boolean ignoreDatabseType = MetadataUtil
								.ignoreDatabaseType(databaseType, ignoreDbTypeList);
						if (!ignoreDatabseType) {
							String dataBaseName = smEnvironment
									.getDatabaseName();
							if ("true".equalsIgnoreCase(isLinux))
								dataBaseName = replaceSpecialCharaterFromStart(dataBaseName);
							tableSchemaJsonObject.put("SystemName", systemName);
							tableSchemaJsonObject.put("EnvironmentName",
									environmentName);

							ArrayList<SMTable> tablesEnvlist = systemManagerUtil
									.getEnvironmentTables(environmentId);
							// Key pairing environment and system, such as "Dev#Sales".
							String systemEnvironment = environmentName + "#"
									+ systemName;
							String database = "";
							String server = "";
							try {
								// Characters matched by dbAndServerRegex become "_", then the text
								// is uppercased. A null database name throws here, leaving both
								// database and server empty.
								database = dataBaseName.replaceAll(
										MetadataUtil.dbAndServerRegex, "_").toUpperCase();
								server = serverName.replaceAll(MetadataUtil.dbAndServerRegex,
										"_").toUpperCase();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// For this type, database and server come from the URL instead. One
							// part sets only the database; two parts set database then server;
							// other counts keep the sanitized values. URL values are not sanitized
							// or uppercased.
							if (databaseType.equalsIgnoreCase("SqlServerWindows")) {
								String dbAndServer = MetadataUtil
										.getDBAndServerFromEnvUrl(databaseUrl);
								if (StringUtils.isNotBlank(dbAndServer)
										&& dbAndServer
												.contains(MetadataUtil.delimeter)) {
									String[] dbAndServerArray = dbAndServer
											.split(MetadataUtil.delimeter);

									switch (dbAndServerArray.length) {
									case 1:
										database = dbAndServerArray[0];
										break;
									case 2:
										server = dbAndServerArray[1];
										database = dbAndServerArray[0];
										break;

									}

								}
							}

							// The database entry is recorded before the tables are processed. It
							// depends only on server and database.
							updateAllDatabasesHashMap(
									ignoreFileTypeEntryInTheAllTablesDatabaseField,
									server, database, environmentType,
									jsonDirectory);

							MetaDataUtilInputsBean metaDataUtilInputsBean = addInputValuesTOBeanClass(
									environmentName, environmentType,
									systemName, systemEnvironment, dbFlag,
									datamoduleFlag, server, jsonDirectory,
									modelFileName);
							MetadataUtil.iterateTableListData(tablesEnvlist,
									tableSchemaSet, schemaSet,
									metaDataUtilInputsBean,
									tableSchemaJsonObject, sysEnvTblSchema);
							// Runs after iterateTableListData with the same schemaSet, so the
							// server entry records whatever that call leaves in the set.
							updateAllServersHashMap(
									ignoreFileTypeEntryInTheAllTablesDatabaseField,
									server, database, environmentType,
									jsonDirectory, schemaSet);

							// The per-type AllTables file is written only for a typed environment
							// that gathered table entries.
							if (StringUtils.isNotBlank(environmentType)
									&& !allTablesEnvType.isEmpty())
								MetadataUtil
										.writeEnvLevelDataTOAllTablesJsonFileBasedOnEnvType(
												jsonDirectory, environmentType,
												allTablesFileName);
							// First write, with an empty type, for the general location. The typed
							// write below follows only when a type is set.
							MetadataUtil.writeEnvironmentDataToFile(
									modelFileName, server, dbFlag,
									jsonDirectory, database, "", sysEnvTblSchema,
									tableSchemaJsonObject);

							if (StringUtils.isNotBlank(environmentType)) {
								// A fresh array, so the typed write is not given the array passed
								// to the first write.
								sysEnvTblSchema = new JSONArray();
								MetadataUtil.writeEnvironmentDataToFile(
										modelFileName, server, dbFlag,
										jsonDirectory, database, environmentType,
										sysEnvTblSchema, tableSchemaJsonObject);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the file (append false) with the object's toString. An IOException is printed and
	 * not rethrown.
	 */
	public static void writeDataToFile(String jsongFilePath,
			Object tableSchemaJsonObject) {
		try (FileWriter fileWriter = new FileWriter(jsongFilePath, false)) {
			fileWriter.write(tableSchemaJsonObject.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a path once per run. A failed delete, such as Files.delete on a missing file, is not
	 * recorded, so a later call tries again.
	 */
	public static void deleteJsonMetadataFile(String jsonFilePath) {
		if (!deletFileList.contains(jsonFilePath)) {
			try {
				File file = new File(jsonFilePath);
				Path path = file.toPath();
				Files.delete(path);
				deletFileList.add(jsonFilePath);
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the output directory ending in "/", creating it if needed, or a prompt string when
	 * jsonPath is blank. jsonFolder "/Tool/Metadata" gives erwinName "Tool" and metadataJsonDir
	 * "Metadata". Then jsonPath "C:/out/Tool" ends in "tool" and lacks "metadata", so it becomes
	 * "C:/out/Tool/Metadata/".
	 */
	public static String getFormedPath(String jsonPath, String logFilePath,
			String logFileName, String logHeaderWithCATParam, String jsonFolder) {
		try {
			if (StringUtils.isBlank(jsonPath)) {
				return "Kindly Specify a MetaData_Directory.";
			}
			// Writes the run's log header as the first entry of this run's log file.
			writeLogDataIntoFile(logFilePath, logFileName + "_"
					+ executionDateForFile, logHeaderWithCATParam);
			String erwinName = "";
			String metadataJsonDir = "";
			try {
				jsonPath = FilenameUtils.normalizeNoEndSeparator(jsonPath,
						true)
						+ "/";
				jsonFolder = FilenameUtils.normalizeNoEndSeparator(jsonFolder,
						true)
						+ "/";
				// Only a folder with a leading slash and two segments splits into three parts.
				// Otherwise both names stay empty; every text contains the empty string, so
				// jsonPath is then kept as given.
				if (jsonFolder.split("/").length == 3) {
					erwinName = jsonFolder.split("/")[1];
					metadataJsonDir = jsonFolder.split("/")[2];
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Drops the "/" added above so the last path segment can be tested.
			if (jsonPath.substring(jsonPath.lastIndexOf("/") + 1).equals("")) {
				jsonPath = jsonPath.substring(0, jsonPath.length() - 1);
			}
			if (jsonPath
					.substring(jsonPath.lastIndexOf("/") + 1)
					.toLowerCase()
					.contains(
							erwinName.toLowerCase())) {
				if (!jsonPath.toLowerCase()
						.contains(metadataJsonDir.toLowerCase())) {
					jsonPath = jsonPath + "/"
							+ metadataJsonDir;
				}
			} else if (!jsonPath.substring(jsonPath.lastIndexOf("/") + 1)
					.toLowerCase().contains(metadataJsonDir.toLowerCase())) {
				jsonPath = jsonPath + "/" + jsonFolder;
			}
			String lastChar = jsonPath.substring(jsonPath.length() - 1);
			if (!lastChar.equals("/")) {
				jsonPath = jsonPath + "/";
			}
			File directory = new File(jsonPath);
			// The result of mkdirs is not checked. The path is returned either way.
			if (!directory.exists())
				directory.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonPath;
	}

	/**
	 * Appends logData to <logFilePath>/<logFileName>.log, creating the log directory first.
	 * Separators are normalized to "/".
	 */
	public static void writeLogDataIntoFile(String logFilePath,
			String logFileName, String logData) {
		File file = null;
		File logfilepath = new File(logFilePath);
		try {
			if (!logfilepath.exists()) {
				logfilepath.mkdirs();
			}
			String logOutputFilePath = logFilePath + File.separator
					+ logFileName + ".log";
			logOutputFilePath = FilenameUtils.normalizeNoEndSeparator(
					logOutputFilePath, true);
			file = new File(logOutputFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Append mode keeps earlier entries of the same run.
		try (FileWriter fileWriter1 = new FileWriter(file, true);
				BufferedWriter bufferedWriter1 = new BufferedWriter(fileWriter1);) {
			bufferedWriter1.write(logData);
			bufferedWriter1.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * FileUtils.cleanDirectory deletes the directory's contents but keeps the directory. An
	 * IOException is written to the run's log file.
	 */
	public static void removeDirctoryFiles(String jsonDir, String logFilePath,
			String logFileName) {
		File removeFile = new File(jsonDir);
		try {
			FileUtils.cleanDirectory(removeFile);
		} catch (IOException ex) {
			writeLogDataIntoFile(
					logFilePath,
					logFileName + "_" + executionDateForFile,
					ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Appends envSys under tableName and evnSysSchema under tableNameWithOutSchema, in the
	 * run-wide map and, for a typed environment, in the per-type map. Nothing is deduplicated: the
	 * same value passed twice is stored twice.
	 */
	public static void updateAllTablesMap(String tableName,
			String tableNameWithOutSchema, String evnSysSchema,
			String envSys, String environmentType, String jsongFilePath) {
		boolean tableWithOutSchemaFlag = false;
		HashMap<String, String> existingAllTableMapEnvType = null;
		if (StringUtils.isNotBlank(tableNameWithOutSchema)) {
			tableWithOutSchemaFlag = true;
		}
		// Entries in an existing per-type AllTables file are merged in first, so the per-type map
		// carries over earlier environments of the same type. Keys already in the map keep their
		// value, because this environment's earlier tables have added to it.
		if (StringUtils.isNotBlank(environmentType)) {
			// Per-type file path: <dir>/<type>/<allTablesFileName>.
			jsongFilePath = jsongFilePath + "/" + environmentType + "/"
					+ allTablesFileName;
			File jsonFile = new File(jsongFilePath);
			if (jsonFile.exists()) {
				existingAllTableMapEnvType = getMap(jsongFilePath, "Tables");
				if (existingAllTableMapEnvType != null)
					existingAllTableMapEnvType.forEach(allTablesEnvType::putIfAbsent);
			}
			String oldValue = "";
			String updatedValue = "";
			if (StringUtils.isNotBlank(tableName)
					&& allTablesEnvType.get(tableName) != null) {
				oldValue = allTablesEnvType.get(tableName);
				updatedValue = oldValue + delimeter + envSys;
			} else
				updatedValue = envSys;
			if (StringUtils.isNotBlank(tableName))
				allTablesEnvType.put(tableName, updatedValue);
			if (tableWithOutSchemaFlag
					&& StringUtils.isNotBlank(tableNameWithOutSchema)) {
				String oldValue1 = "";
				String updatedValue1 = "";
				if (allTablesEnvType.get(tableNameWithOutSchema) != null) {
					oldValue1 = allTablesEnvType.get(tableNameWithOutSchema);
					updatedValue1 = oldValue1 + delimeter + evnSysSchema;
				} else
					updatedValue1 = evnSysSchema;
				allTablesEnvType.put(tableNameWithOutSchema, updatedValue1);
			}
		}
		// The run-wide map is not reloaded from disk; it lives only in memory for the run.
		if (StringUtils.isNotBlank(tableName)
				&& allTables.get(tableName) != null)
			allTables.put(tableName, allTables.get(tableName) + delimeter
					+ envSys);
		else if (StringUtils.isNotBlank(tableName))
			allTables.put(tableName, envSys);
		if (tableWithOutSchemaFlag
				&& StringUtils.isNotBlank(tableNameWithOutSchema)) {
			if (allTables.get(tableNameWithOutSchema) != null)
				allTables.put(tableNameWithOutSchema,
						allTables.get(tableNameWithOutSchema) + delimeter
								+ evnSysSchema);
			else
				allTables.put(tableNameWithOutSchema, evnSysSchema);
		}
	}

	/**
	 * Records server under database, joined with delimeter, in the run-wide and per-type database
	 * maps. The flag from MetadataUtil turns off both entries.
	 */
	public static void updateAllDatabasesHashMap(
			boolean ignoreFileTypeEntryInTheAllTablesDatabaseField,
			String server, String database, String environmentType,
			String jsongFilePath) {
		HashMap<String, String> existingAllDBMapEnvType = null;
		try {
			if (StringUtils.isNotBlank(environmentType)) {
				jsongFilePath = jsongFilePath + "/" + environmentType + "/"
						+ allTablesFileName;
				File jsonFile = new File(jsongFilePath);
				if (jsonFile.exists()) {
					existingAllDBMapEnvType = getMap(jsongFilePath, "Databases");
					if (existingAllDBMapEnvType != null)
						allDbEnvType.putAll(existingAllDBMapEnvType);
				}
			}
			if (!ignoreFileTypeEntryInTheAllTablesDatabaseField
					&& StringUtils.isNotBlank(server)
					&& StringUtils.isNotBlank(environmentType)) {
				String oldValue = "";
				String updatedValue = "";
				if (!StringUtils.isBlank(database)
						&& allDbEnvType.get(database) != null) {
					oldValue = allDbEnvType.get(database);
					updatedValue = oldValue + delimeter + server;
				} else if (!StringUtils.isBlank(database))
					updatedValue = server;
				allDbEnvType.put(database, updatedValue);
			}
			if (!ignoreFileTypeEntryInTheAllTablesDatabaseField
					&& StringUtils.isNotBlank(server)) {
				if (!StringUtils.isBlank(database) && allDb.get(database) != null)
					allDb.put(database, allDb.get(database) + delimeter + server);
				else if (!StringUtils.isBlank(database))
					allDb.put(database, server);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Records database + schemaDelimeter + schema set under server. The set is printed in HashSet
	 * order, as in "[DBO, HR]". A server seen again gets the new entry appended after delimeter.
	 */
	public static void updateAllServersHashMap(
			boolean ignoreFileTypeEntryInTheAllTablesDatabaseField,
			String server, String database, String environmentType,
			String jsongFilePath, Set<String> schemaSet) {
		HashMap<String, String> existingAllDBMapEnvType = null;
		try {
			if (StringUtils.isNotBlank(environmentType)) {
				jsongFilePath = jsongFilePath + "/" + environmentType + "/"
						+ allTablesFileName;
				File jsonFile = new File(jsongFilePath);
				if (jsonFile.exists()) {
					existingAllDBMapEnvType = getMap(jsongFilePath, "Servers");
					if (existingAllDBMapEnvType != null)
						allServersEnvType.putAll(existingAllDBMapEnvType);
				}
			}
			if (!ignoreFileTypeEntryInTheAllTablesDatabaseField
					&& StringUtils.isNotBlank(server)
					&& StringUtils.isNotBlank(environmentType)) {
				String oldValue = "";
				String updatedValue = "";
				if (!StringUtils.isBlank(server)
						&& allServersEnvType.get(server) != null) {
					oldValue = allServersEnvType.get(server);
					updatedValue = oldValue + delimeter + database
							+ schemaDelimeter + schemaSet.toString();
				} else if (StringUtils.isNotBlank(database)) {
					updatedValue = database + schemaDelimeter
							+ schemaSet.toString();
				}

				allServersEnvType.put(server, updatedValue);
			}
			if (!ignoreFileTypeEntryInTheAllTablesDatabaseField
					&& StringUtils.isNotBlank(server)) {
				if (StringUtils.isNotBlank(server)
						&& allServers.get(server) != null)
					allServers.put(server, allServers.get(server) + delimeter
							+ database + schemaDelimeter + schemaSet.toString());
				else if (StringUtils.isNotBlank(server))
					allServers.put(server, database + schemaDelimeter
							+ schemaSet.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads one top-level key of a JSON file as a String map. A missing file or a parse error
	 * gives an empty map. Callers check the result for null before using it.
	 */
	public static HashMap<String, String> getMap(String jsonFilePath, String type) {
		jsonFilePath = FilenameUtils.normalizeNoEndSeparator(jsonFilePath, true);
		HashMap<String, String> map = new HashMap<String, String>();
		if (!new File(jsonFilePath).exists())
			return map;
		JSONParser parser = new JSONParser();

		try (FileReader fileReader = new FileReader(jsonFilePath)) {
			JSONObject jsonObject = (JSONObject) parser.parse(fileReader);
			ObjectMapper mapper = new ObjectMapper();
			map = mapper.convertValue(jsonObject.get(type), HashMap.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Returns input from its first ASCII letter or digit on. indexOf(c) finds that position,
	 * because no earlier character is alphanumeric. "--db01" gives "db01", "---" gives "", and a
	 * null input is returned as is.
	 */
	public static String replaceSpecialCharaterFromStart(String input) {
		String str = "";
		try {
			char[] charArry = input.toCharArray();
			for (char c : charArry) {
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9')) {
					str = input.substring(input.indexOf(c));
					return str;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return input;
		}

		return str;
	}

	/**
	 * Replaces every collection so a new run starts empty. executionDateForFile and
	 * allTablesFileName are not reset here but are set again by downloadMetadataAsFiles.
	 */
	static void clearStaticFeilds() {
		allTables = new HashMap<String, String>();
		allTablesEnvType = new HashMap<String, String>();
		allDbEnvType = new HashMap<String, String>();
		allServersEnvType = new HashMap<String, String>();
		allModules = new HashMap<String, String>();
		allDb = new HashMap<String, String>();
		allServers = new HashMap<String, String>();
		systemList = new ArrayList<String>();
		deletFileList = new HashSet<String>();
		systemNamesInLowerCaseMap = new HashMap<String, String>();
		systemAndEnvList = new HashMap<String, List<String>>();
	}

	/**
	 * Packs one environment's values into a new MetaDataUtilInputsBean for
	 * MetadataUtil.iterateTableListData. dbModuleFlag receives the caller's datamoduleFlag.
	 */
	public static MetaDataUtilInputsBean addInputValuesTOBeanClass(
			String environmentName, String environmentType, String systemName,
			String systemEnvironment, boolean dbFlag, boolean dbModuleFlag,
			String server, String jsonDirectory, String modelFileName) {
		MetaDataUtilInputsBean metaDataUtilInputsBean = new MetaDataUtilInputsBean();
		metaDataUtilInputsBean.setEnvironmentName(environmentName);
		metaDataUtilInputsBean.setEnvironmentType(environmentType);
		metaDataUtilInputsBean.setSystemName(systemName);
		metaDataUtilInputsBean.setSystemEnvironment(systemEnvironment);
		metaDataUtilInputsBean.setDbFlag(dbFlag);
		metaDataUtilInputsBean.setDbModuleFlag(dbModuleFlag);
		metaDataUtilInputsBean.setServer(server);
		metaDataUtilInputsBean.setJsonDirectory(jsonDirectory);
		metaDataUtilInputsBean.setModelFileName(modelFileName);
		return metaDataUtilInputsBean;
	}
}
