/*
 * Streams the file named by the command argument to the client over the data socket; receive does
 * nothing, so only the send side of execute applies.
 */
package ftp.function;

import ftp.status.ConnectionStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import usr.User;

/**
 * サーバに存在するファイルをクライアント側にダウンロードします.<br>
 * <br>
 *
 */
public class Retr extends FTPFunction {

	public Retr(User user, ConnectionStatus con) {
		super(user, con);
	}

	/**
	 * コマンド引数で指定されたファイルを読み込み、クライアントへ送信します.<br>
	 * <br>
	 *
	 * @param clientSocket クライアントソケット.<br>
	 */
	public void send(Socket clientSocket) throws IOException {

		InputStream in = null;
		try {
			OutputStream out = clientSocket.getOutputStream();
			in = new FileInputStream(new File(con.getCmdArg()));

			byte[] buff = new byte[buffSize];
			int size = 0;
			// read returns -1 at end of file, so the whole file is copied in chunks of at most
			// buffSize bytes; execute closes the socket, only the file is closed here.
			while ((size = in.read(buff)) > -1) {
				out.write(buff, 0, size);
			}
			out.flush();
		} finally {
			if (in != null) {
				in.close();
			}
		}

	}

	/**
	 * 受信確認をダミーで入れています.<br>
	 * <br>
	 *
	 */
	public void receive(Socket clientSocket) throws IOException {

	}

}
