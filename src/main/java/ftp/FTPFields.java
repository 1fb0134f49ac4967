/*
 * Shared constants for FTP handling: integer codes for representation type, file structure,
 * transfer mode and data-connection style, plus the command verb strings.
 */
package ftp;

/**
 * FTPで複数個クラスが同じフィールドをもつ場合に使う。
 */
public interface FTPFields {
	//転送時のモード
	// type: ASCII
	static final int ASCII_TYPE=0;
	// type: Image
	static final int IMAGE_TYPE=1;
	
	// ファイル構造
	static final int F_STRU= 0;
	/**
	 * Each group restarts at 0, so a value means something only within its group; these match the
	 * F, R and P arguments of STRU.
	 */
	static final int R_STRU= 1;
	static final int P_STRU= 2;
	
	// 転送モード
	static final int S_MODE= 0;
	/**
	 * These match the S, B and C arguments of MODE.
	 */
	static final int B_MODE= 1;
	static final int C_MODE= 2;
	
	// データコネクションの方式
	static final int PASV_TRANSE= 0;
	static final int PORT_TRANSE= 1;

	//コマンド
	String ABOR="ABOR";
	String ACCT="ACCT";
	String ALLO="ALLO";
	String APPE="APPE";
	String CDUP="CDUP";
	String CWD="CWD";
	String DELE="DELE";
	String HELP="HELP";
	String LIST="LIST";
	String MKD="MKD";
	String XMKD="XMKD";
	String MODE="MODE";
	String NLST="NLST";
	String NOOP="NOOP";
	String PASS="PASS";
	String PASV="PASV";
	String PORT="PORT";
	String PWD="PWD";
	String XPWD="XPWD";
	String QUIT="QUIT";
	String REIN="REIN";
	String REST="REST";
	String RETR="RETR";
	String RMD="RMD";
	String XRMD="XRMD";
	String RNFR="RNFR";
	String RNTO="RNTO";
	String SITE="SITE";
	String SMNT="SMNT";
	String STAT="STAT";
	String STOR="STOR";
	String STOU="STOU";
	String STRU="STRU";
	String SYST="SYST";
	String TYPE="TYPE";
	String USER="USER";
	/**
	 * Names starting with an underscore are not FTP verbs; the value of _TRANSFER_END is "_END".
	 */
	String _CONNECTED="_CONNECTED";
	String _TRANSFER_END="_END";
	String _NOT_SUPPORT="_NOTSUPPORT";

	// 改行コード
	String CRLF="\r\n";
}
