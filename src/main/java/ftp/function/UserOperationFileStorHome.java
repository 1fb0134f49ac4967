/*
 * Dispatches uploads like UserOperationFileStor: names containing ADD, UPDATE or REMOVE in any
 * case change users from uploaded properties, and other names are stored as files. Adding is
 * ignored while any user already exists, and users must be set through setUsers before receive.
 */
package ftp.function;

import ftp.operator.Operator;
import ftp.status.ConnectionStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;

import usr.User;
import usr.Users;

/**
 * 特定のファイル名でストアする場合、ユーザの追加、更新、削除を行います.<br>
 * <br>
 *
 */
public class UserOperationFileStorHome extends Stor {

	/** ユーザリスト. */
	protected Users users;

	/**
	 * ユーザを追加、更新、削除します.<br>
	 * <br>
	 *
	 */
	public UserOperationFileStorHome(User user, ConnectionStatus con) {
		super(user, con);
	}

	/**
	 * 受信データからファイル名を判断し、動作を変更します.<br>
	 * ファイル名に「ADD」を含む場合、ユーザを追加します.<br>
	 * ファイル名に「UPDATE」を含む場合、ユーザを更新します.<br>
	 * ファイル名に「REMOVE」を含む場合、ユーザを削除します.<br>
	 * ファイル名が上記以外の場合、通常のStorを行います.<br>
	 *
	 * <b>HOME用の動作:<br>
	 * 追加の場合、ユーザ数が1以上の場合は動作させません.<br>
	 *
	 */
	public void receive(Socket clientSocket) throws Exception {

		try {

			String arg = con.getStorFileName();
			// An ADD with one or more existing users returns without reading the uploaded data;
			// execute then closes the data socket.
			if (arg.toUpperCase().indexOf("ADD") >= 0) {
				// ユーザを追加する場合

				if (users.getUsersList().size() > 0) {
					//既にユーザが存在する場合、ユーザの追加は行わせない
					return;
				} else {
					// Reached only with an empty user list, such as when the first user is
					// created; Operator.add repeats a size check of its own in the home edition.
					Operator.add(users, getProperties(clientSocket));
				}

			} else if (arg.toUpperCase().indexOf("UPDATE") >= 0) {
				// ユーザを更新する場合
				Operator.update(users, getProperties(clientSocket));

			} else if (arg.toUpperCase().indexOf("REMOVE") >= 0) {
				// ユーザを削除
				Operator.remove(users, getProperties(clientSocket));

			} else {
				// ユーザの追加、更新、削除でない場合は、親動作でStor
				super.receive(clientSocket);
			}
		} catch (Exception e) {
			// Logged and rethrown unchanged so execute wraps it in FTPException.
			FTPFunction.log.log(Level.WARNING, e.getMessage());
			throw e;
		}

	}

	/**
	 * ClientSocketをロードし、propertiesを返します.<br>
	 * <br>
	 *
	 * @param clientSocket クライアントとのソケット
	 * @return ユーザ情報を保持したProperties
	 */
	protected Properties getProperties(Socket clientSocket) throws IOException {
		InputStream in = null;
		try {
			in = clientSocket.getInputStream();
			Properties prop = new Properties();
			prop.load(in);
			return prop;
		} finally {
			in.close();
		}
	}

	public Users getUsers() {
		return users;
	}

	public void setUsers(Users users) {
		this.users = users;
	}

}
