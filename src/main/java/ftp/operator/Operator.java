/*
 * Applies user additions, updates and removals described by a Properties object to a Users list,
 * saving the list and keeping each user's quota.xml, under the FTP root plus base directory, in
 * step. The Users-taking methods work on an already loaded list; the String-taking overloads set
 * the FTP root, load the users file, delegate, and release the list in finally.
 */
package ftp.operator;

import ftp.FTPConfig;
import ftp.validate.ValidateException;
import ftp.validate.Validator;

import java.io.File;
import java.util.Properties;

import quota.Quota;
import quota.QuotaOperator;

import usr.User;
import usr.Users;
import usr.UsersOperator;

import xml.XMLException;

/**
 * 受信データからユーザの追加、更新、削除を行います.<br>
 *   受信データの中身はクライアントが指定したユーザのid、passwd、新passwd、ベースディレクトリです.<br>
 *   <blockquote>
 *   例:<br>
 *     id         : tarou<br>
 *     passwd     : himitsu<br>
 *     newPasswd  : pass<br>
 *     baseDir    : /docs/Organizer<br>
 *   </blockquote>
 *
 */
public class Operator {


	/**
	 * ユーザの追加を行います.<br>
	 * バリデートが通った場合のみ追加を行います.<br>
	 *   <dl>
	 *     <dt>処理の流れ<dt>
	 *     <dd>1.ユーザを追加します.<br>
	 *       追加されなかったら、falseを返します.<br></dd>
	 *     <dd>2.ユーザ情報を保存します.<br></dd>
	 *     <dd>3.追加したユーザのベースディレクトリにクオータを登録します.<br></dd>
	 *   </dl>
	 * <br>
	 */
	public static boolean add(Users users, Properties prop)
			throws XMLException, ValidateException {
		// In the home edition an add is refused once any user exists, returning false before any
		// property is read.
		if (FTPConfig.getInstance().isHomeEdition() && (users.getUsersList().size() > 0)) {
			return false;
		}
		User user = new User();
		// Every field is validated before addUser is called, so a validation failure leaves the
		// list unchanged.
		user.setId(Validator
				.validateNullCheck(prop, "id"));
		user.setPasswd(Validator.validateNullCheck(prop,
				"passwd"));
		user.setBaseDir(Validator.validateBaseDir(prop));
		String quotaSize = Validator.validateQuota(prop);

		if (UsersOperator.addUser(users, user)) {

			Quota quota = null;
			try {
				// The users file is saved before the quota file is created, so a failure in the
				// quota step leaves the new user saved.
				UsersOperator.save(users);
				quota = QuotaOperator.newInstance(new File(
						new StringBuffer(String.valueOf(UsersOperator.getFtpRootDir())).append(
								user.getBaseDir()).toString(), "quota.xml"));
				quota.setQuota(Long.parseLong(quotaSize));
				QuotaOperator.save(quota);
			} finally {

				if (quota != null) {
					QuotaOperator.release(quota);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * ユーザの更新をします.
	 * 受信したpropertisをもとにUserObjを作り、replaceします.
	 * その後、対象ユーザのクオータ情報を更新します.
	 * クオータ情報は、更新対象ユーザのbaseDirにあります.
	 * このため、UserObjを作成する前に更新前のユーザを取得し、クオータ情報を取得しておきます.
	 */
	public static boolean update(Users users, Properties prop)
			throws XMLException, ValidateException {
		User user = new User();

		Quota quota = null;
		try {

			// 最初に対象ユーザのクオータ情報を取得しベースとしておく
			User oldUser = UsersOperator.getUser(users, Validator
					.validateNullCheck(prop, "id"), Validator
					.validateNullCheck(prop, "passwd"));
			// No user matching id and passwd returns false before any quota is read or anything
			// changes.
			if (oldUser == null) {
				return false;
			}
			// 基準とするId、passwdのクオータ情報をロードする
			quota = QuotaOperator.load(new File(new StringBuffer(
					String.valueOf(UsersOperator.getFtpRootDir())).append(oldUser.getBaseDir())
					.toString(), "quota.xml"));
			// Read from the old base directory because baseDir may change below; e.g. an old limit
			// of 1000 with no quota property gives the new quota file 1000.
			long oldQuotaSize = quota.getQuota();
			// 一度リリースする
			QuotaOperator.release(quota);
			// Nulled after release so the finally block does not release it a second time.
			quota = null;

			// ユーザ情報を更新する
			user.setId(Validator.validateNullCheck(prop, "id"));
			user.setPasswd(Validator
					.validateNullCheck(prop, "passwd"));
			user.setNewPasswd(prop.getProperty("newPasswd"));
			if (prop.getProperty("baseDir") != null) {
				user.setBaseDir(Validator.validateBaseDir(prop));
			} else {
				// 指定がなかった場合は変更しない
				user.setBaseDir(oldUser.getBaseDir());
			}
			if (UsersOperator.updateUser(users, user)) {
				UsersOperator.save(users);

				// クオータ情報を更新する
				quota = QuotaOperator.load(new File(new StringBuffer(
						String.valueOf(UsersOperator.getFtpRootDir())).append(
						user.getBaseDir()).toString(), "quota.xml"));
				// The quota property is validated only when present; otherwise the limit read from
				// the old directory is copied.
				String quotaSize = prop.getProperty("quota");
				if (quotaSize != null) {
					quota.setQuota(Long
							.parseLong(Validator.validateQuota(prop)));
				} else {
					// 指定がなければそのまま
					quota.setQuota(oldQuotaSize);
				}
				QuotaOperator.save(quota);
			} else {
				return false;
			}
		} finally {
			if (quota != null) {
				QuotaOperator.release(quota);
			}
		}
		return true;
	}

	/**
	 * ユーザを削除します.<br>
	 * <br>
	 */
	public static boolean remove(Users users, Properties prop)
			throws XMLException {
		// Unlike add and update, id and passwd are not validated; an absent property passes null
		// to removeUser.
		User user = new User();
		user.setId(prop.getProperty("id"));
		user.setPasswd(prop.getProperty("passwd"));

		if (UsersOperator.removeUser(users, user)) {
			UsersOperator.save(users);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 引数で指定されたUsers.xmlをロードしユーザを追加します.<BR>
	 * <br>
	 * このメソッドは、{@link #add(Users, Properties) add}の呼び出しで処理されます.<BR>
	 * <br>
	 */
	public static boolean add(String ftpRoot, String usrOptXml,
			Properties prop) throws XMLException, ValidateException {
		// Stored in UsersOperator's static state before loading, because add builds the quota path
		// from getFtpRootDir.
		UsersOperator.setFtpRootDir(ftpRoot);
		Users users = null;
		try {
			users = UsersOperator.load(new File(usrOptXml), false);
			// The list is released whether add returns or throws; if load fails, users stays null
			// and nothing is released.
			return add(users, prop);
		} finally {
			if (users != null) {
				UsersOperator.release(users);
			}
		}
	}

	/**
	 * 引数で指定されたUsers.xmlをロードしユーザ情報の更新をします.
	 * <BR>
	 * このメソッドは、{@link #update(Users, Properties) update}の呼び出しで処理されます.<BR>
	 * <br>
	 */
	public static boolean update(String ftpRoot, String usrOptXml,
			Properties prop) throws XMLException, ValidateException {
		// Same sequence as the add overload: set root, load, delegate to update, release.
		UsersOperator.setFtpRootDir(ftpRoot);
		Users users = null;
		try {
			users = UsersOperator.load(new File(usrOptXml), false);
			return update(users, prop);
		} finally {
			if (users != null) {
				UsersOperator.release(users);
			}
		}
	}

	/**
	 * 引数で指定されたUsers.xmlをロードしユーザ削除をします.<br>
	 * <br>
	 * このメソッドは、{@link #remove(Users, Properties) remove}の呼び出しで処理されます.<br>
	 * <br>
	 */
	public static boolean remove(String ftpRoot, String usrOptXml,
			Properties prop) throws XMLException {
		UsersOperator.setFtpRootDir(ftpRoot);
		Users users = null;
		try {
			users = UsersOperator.load(new File(usrOptXml), false);
			return remove(users, prop);
		} finally {
			if (users != null) {
				UsersOperator.release(users);
			}
		}
	}

}
