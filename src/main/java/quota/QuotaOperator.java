package quota;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import xml.LockedXML;
import xml.XMLException;
import xml.XMLSerializer;

public class QuotaOperator {

    public static final String FILE_NAME = "quota.xml";

    public static final String HEADER_NAME = "QuotaStatus";

    public static final String HEAD = "head";

    public static final String TAIL = "tail";

    public static final String QUOTA = "quota";

    public static final String SIZE = "size";
    
	/** 画像ファイルのサフィックス */
	public static final String IMAGE_FILE_SUFFIX = ".jpg"; 
    
    /**
     * Used when quota.xml does not exist. It still loads through XMLSerializer to obtain the lock
     * kept in the Quota. Defaults are placeholder head and tail, a quota of 1000000 matching
     * Validator's minimum, and size 0.
     */
    public static Quota newInstance(final File file) throws XMLException {
        LockedXML lockedXML = XMLSerializer.load(file, false);
        
        Quota quotaObj = new Quota();
        quotaObj.setFileLock(lockedXML.getFileLock());
        quotaObj.setHead("0000/00/00/00/00/00000.jpg");
        quotaObj.setTail("9999/99/99/99/99/99999.jpg");
        quotaObj.setQuota(1000000);
        quotaObj.setSize(0);
        
        return quotaObj;
    }

    /**
     * <b> load </b>
     * <p>
     * Quotaをロードする
     * </p>
     * 
     * @param file
     *            ファイル
     * @return Quotaインスタンス
     * @throws XMLException XML例外
     */
    public static Quota load(final File file) throws XMLException {
    	// Either path returns a Quota holding a file lock. Callers must pass it to release, as
    	// QuotaCheck does in its finally block.
    	if(!file.exists()){
    		return newInstance(file);
    	}
        LockedXML lockedXML = XMLSerializer.load(file, false);
        try {
            return decode(lockedXML);
        } catch (RuntimeException e) {
            // decode failed, so no Quota will carry the lock to release
            XMLSerializer.release(lockedXML.getFileLock());
            throw e;
        }
    }

    /**
     * <b> save </b>
     * <p>
     * Quotaを保存する。
     * </p>
     * 
     * @param quota
     *            Quota
     * @throws XMLException XML例外
     */
    public static void save(final Quota quota) throws XMLException {
        try {
            // Any failure, including building the document, is rethrown as XMLException.
            XMLSerializer.save(encode(quota));
        } catch (Exception e) {
            throw new XMLException(e);
        }                 
    }

    /**
     * <b> release </b>
     * <p>
     * オープンしたファイルを解放する
     * </p>
     * 
     * @param quota
     *            Quota
     */
    public static void release(final Quota quota) {
        XMLSerializer.release(quota.getFileLock());
    }

    /**
     * <b> decode </b>
     * <p>
     * Quotaをデコードする
     * </p>
     * 
     * @param lockedXML
     *            XML（Lock）
     * @return Quota
     */
    protected static Quota decode(final LockedXML lockedXML) {
        
        Document doc = lockedXML.getDocument();
        
        Quota quotaObj = new Quota();
        quotaObj.setFileLock(lockedXML.getFileLock());

        quotaObj.setHead(getElementValue(doc,HEAD));
        quotaObj.setTail(getElementValue(doc,TAIL));
        // Non-numeric quota or size text makes parseLong throw NumberFormatException.
        quotaObj.setQuota(Long.parseLong(getElementValue(doc,QUOTA)));
        quotaObj.setSize(Long.parseLong(getElementValue(doc,SIZE)));  
        return quotaObj;
    }

    /**
     * <b> encode </b>
     * <p>
     * Quotaをエンコードする
     * </p>
     * 
     * @param quota
     *            Quota
     * @return LockedXML
     */
    protected static LockedXML encode(final Quota quota)throws ParserConfigurationException {
        return new LockedXML(createDocument(quota), quota.getFileLock());
    }

    /**
     * <b> createDocument </b>
     * <p>
     * Quotaからエレメントを新規に生成する
     * </p>
     * 
     * @param quota
     *            Quota
     * @return Document
     * @exception ParserConfigurationException
     *                パーサコンフィギュレーション例外
     */
    protected static Document createDocument(final Quota quota) throws ParserConfigurationException {
        // Elements are written in the order head, tail, quota, size. decode looks them up by name,
        // so it does not rely on this order.
        Document doc = XMLSerializer.newDocument();
        Element rootElement = doc.createElement(HEADER_NAME);

        // 子エレメント作成
        Element headElement = doc.createElement(HEAD);
        Element tailElement = doc.createElement(TAIL);
        Element quotaElement = doc.createElement(QUOTA);
        Element sizeElement = doc.createElement(SIZE);

        // テキストノード作成
        Text headText = doc.createTextNode(quota.getHead());
        Text tailText = doc.createTextNode(quota.getTail());
        Text quotaText = doc.createTextNode(String.valueOf(quota.getQuota()));
        Text sizeText = doc.createTextNode(String.valueOf(quota.getSize()));

        headElement.appendChild(headText);
        tailElement.appendChild(tailText);
        quotaElement.appendChild(quotaText);
        sizeElement.appendChild(sizeText);
        
        // ルートエレメントにエレメント追加
        rootElement.appendChild(headElement);
        rootElement.appendChild(tailElement);
        rootElement.appendChild(quotaElement);
        rootElement.appendChild(sizeElement);

        doc.appendChild(rootElement);  
        return doc;
    }

    /**
     * <b> getElementValue </b>
     * <p>
     * エレメントの値を返す
     * </p>
     * 
     * @param doc
     *            Document
     * @param tagName
     *            タグ名
     * @return 値
     */
    protected static String getElementValue(final Document doc, final String tagName) {
        Element element = doc.getDocumentElement();
        // Takes the first child of the first matching element. A missing or empty element makes
        // item(0) return null, and this line then throws NullPointerException.
        return element.getElementsByTagName(tagName).item(0).getChildNodes().item(0).getNodeValue();
    }
}
