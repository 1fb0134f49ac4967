package ftp.exception;

/**
 * FTPクエリーの実行中に発生したエラーを処理を中止するためのクラス.
 *
 */
@SuppressWarnings("serial")
public class FTPException extends Exception {
	/**
	 * コンストラクタ.
	 */
	public FTPException() {
	}

	/**
	 * コンストラクタ.<br>
	 * <br>
	 * 引数の例外を原因として設定します.
	 * @param e
	 */
	public FTPException(Throwable e) {
		super(e);
	}


}
