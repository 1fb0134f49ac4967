/*
 * Reads and rewrites an XML file while holding a FileLock from Lock.tryLock. load locks the file,
 * reads all of it through the lock's channel and parses it. save serializes a Document into memory
 * and replaces the file contents through that same channel. Each successful load must be paired
 * with release, and save needs an exclusively locked LockedXML.
 */
package xml;

import file.util.Lock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * ロックを取得したままXMLファイルを読み書きするクラス。
 * 読み書きはロックを取得したチャネルで行う。同じファイルを別のストリームで開いて閉じると、
 * プロセスのロックが外れるため。
 */
public class XMLSerializer {

	/**
	 * ファイルをロックして読み込む。ロックは返すLockedXMLが保持する。
	 * 排他ロックの場合、ファイルが無ければ親ディレクトリごと作成する。
	 * 空のファイルのDocumentはnullとなる。
	 * @param file XMLファイル
	 * @param shared 共有ロックならtrue
	 * @return 読み込んだXMLとロック
	 * @throws XMLException ロックまたは読み込みに失敗した場合
	 */
	public static LockedXML load(File file, boolean shared) throws XMLException {
		FileLock lock = null;
		try {
			// getAbsoluteFile gives a bare name such as users.xml a parent; getParentFile on the
			// relative File would be null.
			File parent = file.getAbsoluteFile().getParentFile();
			if (!shared && !parent.exists()) {
				parent.mkdirs();
			}
			lock = Lock.tryLock(file, shared);
			FileChannel channel = lock.channel();
			Document doc = null;
			if (channel.size() > 0) {
				// The whole file is read into one buffer, so its size must fit in an int.
				ByteBuffer buff = ByteBuffer.allocate((int) channel.size());
				while (buff.hasRemaining() && channel.read(buff, buff.position()) > -1);
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(buff.array(), 0, buff.position()));
			}
			return new LockedXML(doc, lock);
		} catch (Exception e) {
			// On failure the caller gets no LockedXML to release, so the lock is released here.
			Lock.release(lock);
			throw new XMLException(e);
		}
	}

	/**
	 * Documentでファイルの内容全体を置き換える。ロックは保持したまま。
	 * @param xml 排他ロックで読み込んだXML
	 * @throws XMLException 書き込みに失敗した場合
	 */
	public static void save(LockedXML xml) throws XMLException {
		try {
			// Serializing into memory first means a transform error is thrown before truncate, and
			// the file is left as it was.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(xml.getDocument()), new StreamResult(out));

			FileChannel channel = xml.getFileLock().channel();
			channel.truncate(0);
			ByteBuffer buff = ByteBuffer.wrap(out.toByteArray());
			// Writing starts at offset 0 after truncate. The loop repeats because one write may
			// not take all the bytes.
			while (buff.hasRemaining()) {
				channel.write(buff, buff.position());
			}
		} catch (Exception e) {
			throw new XMLException(e);
		}
	}

	/**
	 * ロックを解放し、チャネルを閉じる。
	 * @param lock ロック
	 */
	public static void release(FileLock lock) {
		Lock.release(lock);
	}

	/**
	 * 空のDocumentを作成する。
	 * @return Document
	 * @throws ParserConfigurationException
	 */
	public static Document newDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}
}
