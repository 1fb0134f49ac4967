package log.util;

import java.util.logging.Logger;

/**
 * ロガーを取得するクラス。
 */
public class Log {

	/**
	 * 名前に対応するロガーを返す。
	 * @param name ロガー名
	 * @return ロガー
	 */
	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
