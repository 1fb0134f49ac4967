/*
 * Carries a parsed Document together with the FileLock whose channel it was read through. The
 * Document is null when the file was empty.
 */
package xml;

import java.nio.channels.FileLock;

import org.w3c.dom.Document;

/**
 * 読み込んだXMLと、読み込み時に取得したファイルロックの組。
 * ロックはXMLSerializer.releaseで解放する。
 */
public class LockedXML {

	private Document document;

	private FileLock fileLock;

	public LockedXML(Document document, FileLock fileLock) {
		this.document = document;
		this.fileLock = fileLock;
	}

	public Document getDocument() {
		return document;
	}

	public FileLock getFileLock() {
		return fileLock;
	}
}
