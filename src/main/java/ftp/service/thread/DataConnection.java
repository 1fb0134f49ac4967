/*
 * Runs one FTPFunction on its own thread. setFunction must be called before start, because run
 * calls execute on the field with no null check.
 */
package ftp.service.thread;

import ftp.exception.FTPException;
import ftp.function.FTPFunction;

import java.util.logging.Logger;

import log.util.Log;

/**
 * データ転送用接続スレッド
 */

public class DataConnection extends Thread
{

	protected static Logger log = Log.getLogger("FTPServer");
	
	/** 実行するFTP関数 */
	protected FTPFunction function = null;
	
	/**
	 * 要求された処理を実行する
	 */
	public void run()
	{
		try {
			this.function.execute();
		} catch (FTPException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * function を取得する
	 * @return function
	 */
	public FTPFunction getFunction() {
		return this.function;
	}
	
	/**
	 * function を設定する
	 * @param function function を設定する
	 */
	public void setFunction(FTPFunction function) {
		this.function = function;
	}
}
