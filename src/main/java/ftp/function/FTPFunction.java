/*
 * Runs one FTP data transfer: execute opens the data connection described by the shared
 * ConnectionStatus and hands the socket to a subclass's receive for uploads or send for downloads.
 * Opening, error wrapping and closing stay here, so subclasses only move bytes; con must be set
 * before execute runs.
 */
package ftp.function;

import ftp.exception.FTPException;
import ftp.status.ConnectionStatus;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

import log.util.Log;

import usr.User;

/**
 * FTPコマンドの処理に関する情報とメソッドを保持するクラス.<br>
 * <br>
 *
 */
public abstract class FTPFunction {
	/** ロガー. */
	protected static Logger log = Log.getLogger("FTPServer");

	/** 接続状態. */
	protected ConnectionStatus con = null;

	/** ユーザ. */
	protected User user = null;

	/** バッファサイズ. */
	protected static int buffSize = 2048;

	/**
	 * コンストラクタ.<br>
	 * <br>
	 *
	 */
	public FTPFunction() {
	}

	/**
	 * コンストラクタ.<br>
	 * <br>
	 * @param user ユーザ
	 * @param con 接続状態
	 */
	public FTPFunction(User user, ConnectionStatus con) {
		this.con = con;
		this.user = user;
	}

	/**
	 * FTPクエリーを実行します.
	 *
	 * @throws FTPException
	 */
	public void execute() throws FTPException {


		// Declared outside the try so the finally block can close whichever socket was opened,
		// even when the transfer throws.
		Socket clientSocket = null;
		try {
			// isReceive picks the direction: true calls receive for a client upload, false calls
			// send.
			if (con.isReceive()) {
				if (con.isPassive()) {
    				//パッシブ接続
					clientSocket = con.getClientPASVSocket().accept();
				} else {
    				//アクティブ接続
					clientSocket = new Socket(con.getClientPORTDataIP(), con
							.getClientPORTDataPort());
				}
				receive(clientSocket);
			} else {
				if (con.isPassive()) {
    				//パッシブ接続
					clientSocket = con.getClientPASVSocket().accept();
					send(clientSocket);
				} else {
    				//アクティブ接続
					clientSocket = new Socket(con.getClientPORTDataIP(), con
							.getClientPORTDataPort());
					send(clientSocket);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FTPException(e);
		} finally {
			// Null when opening the connection failed; a failing close is only printed, so it
			// cannot replace an earlier exception.
			if (clientSocket != null) {
				try {
					clientSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 送信処理を実行します.
	 *
	 * @param clientSocket クライアントとのソケット通信
	 * @throws Exception
	 */
	public abstract void send(Socket clientSocket) throws Exception;

	/**
	 * 受信処理を実行します.
	 *
	 * @param clientSocket クライアントとのソケット通信
	 * @throws Exception
	 */
	public abstract void receive(Socket clientSocket) throws Exception;

}
