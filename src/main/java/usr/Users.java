/*
 * Pairs the users read in one load with the lock taken by that load, so a later save writes
 * through the same lock.
 */
package usr;

import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

/**
 * ユーザファイルから読み込んだユーザの一覧と、読み込み時に取得したファイルロック。
 * ロックはUsersOperator.releaseで解放する。
 */
public class Users {

	/**
	 * The getter returns this list itself, so UsersOperator's add, update and remove change it in
	 * place.
	 */
	private List<User> usersList = new ArrayList<User>();

	private FileLock fileLock;

	public List<User> getUsersList() {
		return usersList;
	}

	public FileLock getFileLock() {
		return fileLock;
	}

	public void setFileLock(FileLock fileLock) {
		this.fileLock = fileLock;
	}
}
