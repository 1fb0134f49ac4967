package ftp.status;

import java.io.File;
import java.io.Serializable;
import java.net.ServerSocket;

/**
 * ユーザに割り当てられた状態(コンテキスト)クラス
 */
public class ConnectionStatus implements Serializable
{

	/**
	 * State for one user session. Getters return the stored values unchanged, except getCmdArg.
	 */
	private String ID;
	
	private String passwd;
	
	private boolean root = false; 
	
	/** データ構造種別 */
	protected int type = 0;
	
	/** パッシブモード(リスン開始 or 接続開始)識別用フラグ */
	protected boolean passive;
	
	/** コマンド の引数 */
	protected String cmdArg;
	
	/** クライアントのアドレス */
	protected int clientPORTDataPort;
	/**
	 * clientPORTDataIP starts as null and clientPORTDataPort starts at 0 until they are set.
	 */
	protected String clientPORTDataIP = null;
	
	/** 通信用ソケット(パッシブモード用) */
	protected ServerSocket clientPASVSocket = null;
	
	/** データ転送の方向 */
	protected boolean receive;

	/** カレントディレクトリ */
	protected String currentDir = "/";
	
	/** ログインできているかを識別するフラグ */
	protected boolean loggedIn = false;
	
	/** リネームの変更元の名前 */
	protected File rnfrFile;
	
	/** ユーザの指定したファイル名 */
	protected String storFileName;
	
	/**
	 * ID を取得する
	 * @return ID
	 */
	public String getID() {
		return this.ID;
	}

	/**
	 * passwd を取得する
	 * @return passwd
	 */
	public String getPasswd() {
		return this.passwd;
	}

	/**
	 * ID を設定する
	 * @param ID ID を設定する
	 */
	public void setID(String ID) {
		this.ID = ID;
	}

	/**
	 * passwd を設定する
	 * @param passwd passwd を設定する
	 */
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * type を取得する
	 * @return type
	 */
	public int getType() {
		return this.type;
	}
	
	/**
	 * type を設定する
	 * @param type type を設定する
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * clientPORTDataIP を取得する
	 * @return clientPORTDataIP
	 */
	public String getClientPORTDataIP() {
		return this.clientPORTDataIP;
	}
	
	/**
	 * clientPORTDataPort を取得する
	 * @return clientPORTDataPort
	 */
	public int getClientPORTDataPort() {
		return this.clientPORTDataPort;
	}
	
	/**
	 * clientPORTDataIP を設定する
	 * @param clientPORTDataIP clientPORTDataIP を設定する
	 */
	public void setClientPORTDataIP(String clientPORTDataIP) {
		this.clientPORTDataIP = clientPORTDataIP;
	}
	
	/**
	 * clientPORTDataPort を設定する
	 * @param clientPORTDataPort clientPORTDataPort を設定する
	 */
	public void setClientPORTDataPort(int clientPORTDataPort) {
		this.clientPORTDataPort = clientPORTDataPort;
	}
	
	/**
	 * clientPASVSocket を取得する
	 * @return clientPASVSocket
	 */
	public ServerSocket getClientPASVSocket() {
		return this.clientPASVSocket;
	}
	
	/**
	 * clientPASVSocket を設定する
	 * @param clientPASVSocket clientPASVSocket を設定する
	 */
	public void setClientPASVSocket(ServerSocket clientPASVSocket) {
		this.clientPASVSocket = clientPASVSocket;
	}
	
	/**
	 * receive を取得する
	 * @return receive
	 */
	public boolean isReceive() {
		return this.receive;
	}
	
	/**
	 * receive を設定する
	 * @param receive receive を設定する
	 */
	public void setReceive(boolean receive) {
		this.receive = receive;
	}
	
	/**
	 * currentDir を取得する
	 * @return currentDir
	 */
	public String getCurrentDir() {
		return this.currentDir;
	}
	
	/**
	 * currentDir を設定する
	 * @param currentDir currentDir を設定する
	 */
	public void setCurrentDir(String currentDir) {
		// A null or empty value falls back to "/", so currentDir is never null or empty. No other
		// normalization is done.
		if(currentDir == null || currentDir.length() < 1){
			currentDir = "/";
		}
		this.currentDir = currentDir;
	}

	/**
	 * root を取得する
	 * @return root
	 */
	public boolean isRoot() {
		return this.root;
	}

	/**
	 * root を設定する
	 * @param root root を設定する
	 */
	public void setRoot(boolean root) {
		this.root = root;
	}
	
	/**
	 * cmdArg を取得する
	 * @return cmdArg
	 */
	public String getCmdArg() {
		// A null argument is replaced by "" and stored, so callers never get null. setCmdArg(null)
		// is undone on the next read.
		if(this.cmdArg == null){
			this.cmdArg = "";
		}
		
		return this.cmdArg;
	}
	
	/**
	 * cmdArg を設定する
	 * @param cmdArg cmdArg を設定する
	 */
	public void setCmdArg(String cmdArg) {
		this.cmdArg = cmdArg;
	}
	
	/**
	 * loggedIn を取得する
	 * @return loggedIn
	 */
	public boolean isLoggedIn() {
		return this.loggedIn;
	}
	
	/**
	 * loggedIn を設定する
	 * @param loggedIn loggedIn を設定する
	 */
	public void setLoggedIn(boolean loggedIn) {
		// Login state starts as false, and only this setter changes it.
		this.loggedIn = loggedIn;
	}
	
	/**
	 * rnfrFile を取得する
	 * @return rnfrFile
	 */
	public File getRnfrFile() {
		return this.rnfrFile;
	}
	
	/**
	 * rnfrFile を設定する
	 * @param rnfrFile rnfrFile を設定する
	 */
	public void setRnfrFile(File rnfrFile) {
		this.rnfrFile = rnfrFile;
	}

	/**
	 * passive を取得する
	 * @return passive
	 */
	public boolean isPassive() {
		return this.passive;
	}
	
	/**
	 * passive を設定する
	 * @param passive passive を設定する
	 */
	public void setPassive(boolean passive) {
		this.passive = passive;
	}
	
	/**
	 * storFileName を取得する
	 * @return storFileName
	 */
	public String getStorFileName() {
		// storFileName has no default and may be null, unlike cmdArg.
		return storFileName;
	}
	
	/**
	 * storFileName を設定する
	 * @param storFileName storFileName を設定する
	 */
	public void setStorFileName(String storFileName) {
		this.storFileName = storFileName;
	}
}
