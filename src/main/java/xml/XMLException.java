package xml;

/**
 * XMLファイルの読み書きで発生した例外。
 */
@SuppressWarnings("serial")
public class XMLException extends Exception {

	/**
	 * 引数の例外を原因として設定します.
	 * @param e 原因
	 */
	public XMLException(Throwable e) {
		super(e);
	}
}
