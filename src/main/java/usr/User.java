/*
 * Holds one user's id, password and base directory between loading and saving the user file.
 * newPasswd only carries a requested change into UsersOperator.updateUser, and save never writes
 * it.
 */
package usr;

/**
 * ユーザファイルに登録されたユーザ。
 */
public class User {

	private String id;

	private String passwd;

	/** 更新時のみ使う新しいパスワード */
	private String newPasswd;

	/** FTPルートからのベースディレクトリ */
	private String baseDir;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getNewPasswd() {
		return newPasswd;
	}

	public void setNewPasswd(String newPasswd) {
		this.newPasswd = newPasswd;
	}

	public String getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}
}
