package ftp.acceptor;

import ftp.exception.FTPException;
import ftp.function.ImageStor;
import ftp.function.UserOperationFileStor;

import java.io.BufferedWriter;

/**
 * <p>
 * Title: Camera Command Acceptor
 * </p>
 * <p>
 * Description: 此类用于扩展数字像框上传文件竟然用普通方式上传的的功能
 * </p>
 * 
 * @see ftp.acceptor.DefaultCommandAcceptor
 * 
 */
public class CameraCommandAcceptor extends DefaultCommandAcceptor {

	/**
	 * constructor
	 */
	public CameraCommandAcceptor() {
		super();
	}

	/**
	 * constructor
	 * 
	 * @param out
	 *            the output object
	 */
	public CameraCommandAcceptor(BufferedWriter out) {
		super(out);
	}

	/**
	 * If the user is root,use the UserOperationFileStor function,otherwise use
	 * the ImageStor function.
	 */
	public void stor(String arg) throws FTPException {
		con.setReceive(true);
		con.setStorFileName(arg);
		if (con.isRoot()) {
			sendReply("150 Opening ASCII mode data "
					+ "connection for " + arg + ".");
			UserOperationFileStor function = new UserOperationFileStor(user,
					con);
			function.setUsers(users);
			aliveDataConnection.setFunction(function);
		} else {
			sendReply("150 Opening BYNARY mode data "
					+ "connection for " + arg + ".");
			aliveDataConnection.setFunction(new ImageStor(user, con));
		}
		dataTransfer();
	}
}
