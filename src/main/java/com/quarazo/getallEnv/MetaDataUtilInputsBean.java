/*
 * Holds the inputs that MetadataUtil.iterateTableListData reads for one table list: environment
 * and system names, the JSON output directory, the model file name, the server and two flags. It
 * is a plain mutable holder with no validation, and toString prints all ten fields.
 */
package com.quarazo.getallEnv;

public class MetaDataUtilInputsBean {

    /**
     * When true, iterateTableListData adds modelFileName to the tables set and the all-tables map
     * for each table, and skips the per-table file writes.
     */
    private boolean dbFlag;
    private String modelFileName;
    private String systemName;
    private String environmentName;
    private String environmentType;
    private String jsonDirectory;
    /**
     * Read by iterateTableListData as dataModelFlag: when true, names without a dot go into
     * DownloadEnvironmentJSON.allModules instead of the all-tables map.
     */
    private boolean dbModuleFlag;

    /**
     * Recorded against names without a dot, in allModules or through updateAllTablesMap.
     */
    private String systemEnvironment;
    /**
     * A non-blank value makes iterateTableListData skip the per-table file writes.
     */
    private String server;
    private String databse;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDatabse() {
        return databse;
    }

    public void setDatabse(String databse) {
        this.databse = databse;
    }

    public boolean isDbFlag() {
        return dbFlag;
    }

    public void setDbFlag(boolean dbFlag) {
        this.dbFlag = dbFlag;
    }


    public String getModelFileName() {
        return modelFileName;
    }

    public void setModelFileName(String modelFileName) {
        this.modelFileName = modelFileName;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    public void setEnvironmentType(String environmentType) {
        this.environmentType = environmentType;
    }

    public String getJsonDirectory() {
        return jsonDirectory;
    }

    public void setJsonDirectory(String jsonDirectory) {
        this.jsonDirectory = jsonDirectory;
    }

    public boolean isDbModuleFlag() {
        return dbModuleFlag;
    }

    public void setDbModuleFlag(boolean dbModuleFlag) {
        this.dbModuleFlag = dbModuleFlag;
    }

    public String getSystemEnvironment() {
        return systemEnvironment;
    }

    public void setSystemEnvironment(String systemEnvironment) {
        this.systemEnvironment = systemEnvironment;
    }

    /**
     * Null fields print as "null"; the flags print as true or false.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MetaDataUtilInputsBean");
        sb.append("{dbFlag=").append(dbFlag);
        sb.append(", modelFileName=").append(modelFileName);
        sb.append(", systemName=").append(systemName);
        sb.append(", environmentName=").append(environmentName);
        sb.append(", environmentType=").append(environmentType);
        sb.append(", jsonDirectory=").append(jsonDirectory);
        sb.append(", dbModuleFlag=").append(dbModuleFlag);
        sb.append(", systemEnvironment=").append(systemEnvironment);
        sb.append(", server=").append(server);
        sb.append(", databse=").append(databse);
        sb.append('}');
        return sb.toString();
    }
}
