/*
 * Maps the user XML file to Users and back, and edits the user list in memory. A change runs load
 * with an exclusive lock, then addUser, updateUser or removeUser, then save, then release. A
 * lookup can load with a shared lock and release after getUser. Edits touch only the list, so
 * nothing reaches the file until save, which writes through the lock kept in Users since load.
 */
package usr;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xml.LockedXML;
import xml.XMLException;
import xml.XMLSerializer;

/**
 * ユーザファイル(XML)の読み書きとユーザの検索、追加、更新、削除を行う。
 * <blockquote>
 * &lt;Users&gt;&lt;User id="camera" passwd="secret" baseDir="/camera"/&gt;&lt;/Users&gt;
 * </blockquote>
 */
public class UsersOperator {

	public static final String HEADER_NAME = "Users";

	public static final String USER = "User";

	public static final String ID = "id";

	public static final String PASSWD = "passwd";

	public static final String BASE_DIR = "baseDir";

	/** ユーザのベースディレクトリの起点となるFTPルート */
	private static String ftpRootDir;

	public static String getFtpRootDir() {
		return ftpRootDir;
	}

	public static void setFtpRootDir(String dir) {
		ftpRootDir = dir;
	}

	/**
	 * ユーザファイルをロックして読み込む。ロックは返すUsersが保持する。
	 * @param file ユーザファイル
	 * @param shared 共有ロックならtrue。保存する場合は排他ロック(false)で読み込む。
	 * @return Users
	 * @throws XMLException
	 */
	public static Users load(File file, boolean shared) throws XMLException {
		LockedXML xml = XMLSerializer.load(file, shared);
		Users users = new Users();
		users.setFileLock(xml.getFileLock());
		// An empty file gives no Document, so the result is an empty list that still holds the
		// lock.
		if (xml.getDocument() != null) {
			// Matches User elements at any depth, in document order. DOM getAttribute returns an
			// empty string for a missing attribute, so loaded fields are never null.
			NodeList list = xml.getDocument().getElementsByTagName(USER);
			for (int i = 0; i < list.getLength(); i++) {
				Element element = (Element) list.item(i);
				User user = new User();
				user.setId(element.getAttribute(ID));
				user.setPasswd(element.getAttribute(PASSWD));
				user.setBaseDir(element.getAttribute(BASE_DIR));
				users.getUsersList().add(user);
			}
		}
		return users;
	}

	/**
	 * ユーザファイルの内容をUsersで置き換える。
	 * @param users 排他ロックで読み込んだUsers
	 * @throws XMLException
	 */
	public static void save(Users users) throws XMLException {
		try {
			Document doc = XMLSerializer.newDocument();
			Element rootElement = doc.createElement(HEADER_NAME);
			for (User user : users.getUsersList()) {
				Element element = doc.createElement(USER);
				element.setAttribute(ID, user.getId());
				element.setAttribute(PASSWD, user.getPasswd());
				element.setAttribute(BASE_DIR, user.getBaseDir());
				rootElement.appendChild(element);
			}
			doc.appendChild(rootElement);
			// Reuses the lock from load; XMLSerializer.save expects it to be exclusive.
			XMLSerializer.save(new LockedXML(doc, users.getFileLock()));
		} catch (ParserConfigurationException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * 読み込み時のロックを解放する。
	 * @param users Users
	 */
	public static void release(Users users) {
		XMLSerializer.release(users.getFileLock());
	}

	/**
	 * idとパスワードが一致するユーザを返す。
	 * @return 一致するユーザ。無ければnull
	 */
	public static User getUser(Users users, String id, String passwd) {
		for (User user : users.getUsersList()) {
			// Both fields must match exactly, case included, and the first match in list order
			// wins.
			if (user.getId().equals(id) && user.getPasswd().equals(passwd)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * ユーザを追加する。
	 * @return 同じidのユーザが既にいればfalse
	 */
	public static boolean addUser(Users users, User user) {
		for (User registered : users.getUsersList()) {
			// Only the id is compared, so the same id with another password still counts as a
			// duplicate.
			if (registered.getId().equals(user.getId())) {
				return false;
			}
		}
		return users.getUsersList().add(user);
	}

	/**
	 * idとパスワードが一致するユーザのパスワード(newPasswdの指定がある場合)とベースディレクトリを更新する。
	 * @return 一致するユーザがいなければfalse
	 */
	public static boolean updateUser(Users users, User user) {
		// The current password must match, so a wrong one leaves the list unchanged and returns
		// false.
		User registered = getUser(users, user.getId(), user.getPasswd());
		if (registered == null) {
			return false;
		}
		if (user.getNewPasswd() != null && user.getNewPasswd().length() > 0) {
			registered.setPasswd(user.getNewPasswd());
		}
		// baseDir is replaced even when the caller's value is empty or null, unlike the password.
		registered.setBaseDir(user.getBaseDir());
		return true;
	}

	/**
	 * idとパスワードが一致するユーザを削除する。
	 * @return 一致するユーザがいなければfalse
	 */
	public static boolean removeUser(Users users, User user) {
		// With no match getUser returns null, and the list holds no null entries, so remove
		// returns false. Otherwise the very object that was found is removed.
		return users.getUsersList().remove(getUser(users, user.getId(), user.getPasswd()));
	}
}
