/*
 * Holds the server settings as one lazily created shared instance. I_FTPServerHE.loadStatus fills
 * it from a properties file whose keys are the string constants here, and later code reads port,
 * root directory and host name through getInstance.
 */
package ftp;

/**
 * ＦＴＰサーバ上に必ずあるフィールドのコフィグレーションクラス。
 *ＦＴＰデーモンは一つのみ動くのでクラスは一つ以上作らない。
 */
public class FTPConfig {
    //homeEditionかどうか
    private boolean homeEdition = true;

    private String rootID;
    private String rootPasswd;
    private String usrXmlFile;
    private String ftpRoot;
    private int port;
    /**
     * May stay null, because the host name is optional in the properties.
     */
    private String hostName;

    //自分自身をもつ変数
    private static FTPConfig instance = null;

    /**
     * Property keys, not values, looked up in the file named by the ftp system property.
     */
    public static final String USR_XML_FILE_PATH="usrXml";
    public static final String PORT="port";
    public static final String FTP_ROOT_PATH="ftpRoot";
    public static final String HOST_NAME="hostName";
    public static final String ROOT_ID="rootID";
    public static final String ROOT_PW="rootPW";

    private FTPConfig() {
        super();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static FTPConfig getInstance(){
        if(instance == null){
            instance = new FTPConfig();
        }
        return instance;
    }

    public String getRootPasswd() {
        return rootPasswd;
    }

    public int getPort() {
        return port;
    }

    public String getRootID() {
        return rootID;
    }

    public String getUsrXmlFile() {
        return usrXmlFile;
    }

    public void setRootPasswd(String rootPasswd) {
        this.rootPasswd = rootPasswd;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRootID(String rootID) {
        this.rootID = rootID;
    }

    public void setUsrXmlFile(String usrXmlFile) {
        this.usrXmlFile = usrXmlFile;
    }

    public String getFtpRoot() {
        return ftpRoot;
    }

    public void setFtpRoot(String ftpRoot) {
        this.ftpRoot = ftpRoot;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public boolean isHomeEdition() {
        return homeEdition;
    }

    public void setHomeEdition(boolean b) {
        homeEdition = b;
    }

}
