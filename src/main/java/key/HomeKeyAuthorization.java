/*
 * Decides whether the home edition is enabled. It reads the first four bytes of the file named by
 * the key system property as a big-endian int and compares them with a fixed constant. A missing
 * or short file, or any other failure, gives false.
 */
package key;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import log.util.Log;

public class HomeKeyAuthorization 
{
	protected static Logger log = Log.getLogger("FTPServer");

	/**
	 * ホームエディション用認証キーファイル名</br>
	 * システムプロパティ key から取得する。
	 */
	private final static String keyFileName = System.getProperty("key");

	/**
	 * ホームエディション用認証キー</br>
	 * 本キーに一致するファイルがキーファイルであると認識される。
	 */
	private final static int key = 700578525;

	/**
	 * ホームエディションの認証キー判定メソッド.</br>
	 * 
	 * @return<br>
	 *         True:ホームエディション, False:トライアル(制限有り)
	 */
	public static boolean execute()
	{
		// If the property is unset, the name is null, new File throws NullPointerException, and
		// the catch below returns false.
		try {
			File keyFile = new File(keyFileName);

			if (!keyFile.exists()) {
				log.log(Level.INFO, "Try Edition");
				return false;
			}

			DataInputStream dis = new DataInputStream(new FileInputStream(
					keyFile));

			int val = dis.readInt();

			log.log(Level.INFO, "Home Edition");
			
			
			if (key == val) {
				return true;
			}
			return false;
		} catch (Exception e) {
			log.log(Level.INFO, "Try Edition");
			return false;
		}
	}
}
