/*
 * Starts the home edition FTP server. main reads settings into FTPConfig, makes sure the FTP root
 * directory exists, runs key authorization and logs the settings. It then accepts clients, giving
 * each connection its own CtrlConnection thread. The order in main matters, because
 * createFtpRootDir and runServer read values that loadStatus stores. Without key authorization,
 * runServer stops after TIME_LIMIT and main exits with 0; startup failures exit with -1.
 */
package ftp;

import ftp.service.thread.CtrlConnection;
import ftp.validate.ValidateException;
import ftp.validate.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import key.HomeKeyAuthorization;

import log.util.Log;

import usr.UsersOperator;

/**
 * Home Editionを表すサーバクラス。
 * クライアントからの接続を待ち受けて接続ごとにスレッドを立てる。
 */
public class I_FTPServerHE {
	protected static Logger logger=Log.getLogger("FTPServer");
	/**
	 * Pause after each accept poll, taken even when a client was accepted.
	 */
	protected static long ACCEPT_WAIT_TIME=500;
	//	制限時間（1時間）
	protected static final int TIME_LIMIT=1*60*60*1000;
	/**
	 * False until authKey runs; while it is false, runServer enforces TIME_LIMIT.
	 */
	protected boolean isAuth=false;
	/**
	 * クライアント接続を待ち受け、接続ごとにCtrlConnectionスレッドを起動する。
	 * キー認証されていない場合は制限時間を過ぎると終了する。
	 */
	public void runServer()throws IOException, InterruptedException{
		long start		= System.currentTimeMillis();
		ServerSocketChannel server = ServerSocketChannel.open();
		// Non-blocking, so accept returns null when no client is waiting, and the time limit can
		// be checked between polls.
		server.configureBlocking(false);
		server.socket().bind(new InetSocketAddress(FTPConfig.getInstance().getPort()));
      			
		while(true){
			SocketChannel client= null;
			while(client==null){
				// Checked before every poll; without authorization, the method returns once more
				// than 3,600,000 ms have passed, and main then calls System.exit.
				if(!isAuth&&countUp(start)){
					logger.log(Level.INFO, "Time up!");
					return;
				}
				
				client= server.accept();
				Thread.sleep(ACCEPT_WAIT_TIME);
			}
			CtrlConnection clientThread= new CtrlConnection(client);
			clientThread.start();
		}
	}
/**
 * メインメソッド。
 * 設定を読み込み、リスニングを開始する。
 * 異常終了した場合の終了コードは-1。
 * @param anyArguments	使用しない
 */
	public static void main(String[] anyArguments) {
	    
		try{  
			I_FTPServerHE server= new I_FTPServerHE();
			server.loadStatus();
			server.createFtpRootDir();
			server.setHomeEdition();
			server.authKey();
			printConfig();
			server.runServer();
			System.exit(0);
		}catch(ValidateException e){
			logger.log(Level.WARNING, e.getMessage());
			// システムの起動は正常に行われなかった。返信値は-1にする。
			System.exit(-1);
		}catch(Exception e){
			logger.log(Level.WARNING, e.getMessage());
			e.printStackTrace();
			System.exit(-1);
		}
	}
/**
* システムプロパティftpで指定されたプロパティファイルからサーバーの設定を読み込む。
* @throws IOException
* @throws ValidateException
*/
	protected void loadStatus()
	throws IOException,ValidateException{
		Properties prop = new Properties();
		// The properties file path comes from the ftp system property.
		InputStream in= new FileInputStream(System.getProperty("ftp"));
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		
		FTPConfig config= FTPConfig.getInstance();
		config.setUsrXmlFile(
			Validator.validateNullCheck(prop, FTPConfig.USR_XML_FILE_PATH));
		config.setRootID(
			Validator.validateNullCheck(prop,FTPConfig.ROOT_ID));
		config.setRootPasswd(
			Validator.validateNullCheck(prop,FTPConfig.ROOT_PW));
		// The validated port text is parsed as an int; a non-numeric value makes parseInt throw,
		// which main catches as a general failure.
		config.setPort(Integer.parseInt(
			Validator.validatePort(prop)));
		config.setFtpRoot(
			Validator.validateNullCheck(prop,FTPConfig.FTP_ROOT_PATH));
		// The same root path is also handed to UsersOperator.
		UsersOperator.setFtpRootDir(
			Validator.validateNullCheck(prop,FTPConfig.FTP_ROOT_PATH));
		// hostnameは未設定の場合もある
		config.setHostName(
			prop.getProperty(FTPConfig.HOST_NAME));
	}
	/**
	 * ftpのrootディレクトリが存在するかどうかを確認して無ければ作る。
	 */
	protected void createFtpRootDir()throws IOException{
		File rootDir= new File(FTPConfig.getInstance().getFtpRoot()); 
		// mkdirs also creates missing parents; if it fails, the IOException makes main exit with
		// -1.
		if(!rootDir.exists()){
			if(!rootDir.mkdirs()){
				//失敗
				throw new IOException("Not created FTP ROOT Directory.");
			}
		}
	}
	/**
	 * FTPサーバ自身の設定内容をログに出力します。
	 */
	protected static void printConfig(){
		logger.log(Level.INFO, "i-ftp Server Home Edition Start");
		logger.log(Level.INFO, "Port     :"+ FTPConfig.getInstance().getPort());
		logger.log(Level.INFO, "FTP Root :"+ FTPConfig.getInstance().getFtpRoot());
		if(FTPConfig.getInstance().getHostName()!=null)
		logger.log(Level.INFO, "HostName :"+ FTPConfig.getInstance().getHostName());
	}
	protected boolean countUp(long start){
		// The comparison is strictly greater, so exactly TIME_LIMIT ms elapsed still counts as
		// within the limit.
		if((System.currentTimeMillis()-start)>TIME_LIMIT){
			return true;
		}
		return false;
	}
	/**
	 * キー認証の結果をisAuthに保持する。
	 */
	protected void authKey(){
		isAuth= HomeKeyAuthorization.execute();
	}
	protected void setHomeEdition(){
		FTPConfig.getInstance().setHomeEdition(true);
	}
}
