/*
 * Writes an uploaded data stream to a file under the FTP root plus the user's base directory. The
 * STOR name is taken from the base when it starts with "/", otherwise from the current directory,
 * and the result is rejected unless it resolves inside the base. send does nothing.
 */
package ftp.function;

import ftp.FTPConfig;
import ftp.status.ConnectionStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import usr.User;

/**
 * クライアントがアップロードしたファイルをサーバに保管します.<br>
 * <br>
 * アップロード先はFTPルートにユーザのベースディレクトリを付けたパスが起点です.
 * ファイル名が"/"で始まる場合はその起点からのパス、
 * それ以外の場合はカレントディレクトリからのパスに保管します.<br>
 * <br>
 *
 */
public class Stor extends FTPFunction {

	/**
	 * コンストラクタ.<br>
	 * <br>
	 *
	 */
	public Stor(User user, ConnectionStatus con) {
		super(user, con);
	}

	/**
	 * 指定されたファイルにFileOutputStreamでクライアントからの送信内容を書き込みます.<br>
	 * <br>
	 *
	 * @param clientSocket クライアントソケット.<br>
	 */
	public void receive(Socket clientSocket) throws Exception {
		OutputStream out = null;
		try {
			InputStream in = clientSocket.getInputStream();

			String fileName = new StringBuffer(String.valueOf(FTPConfig.getInstance()
					.getFtpRoot())).append(user.getBaseDir()).toString();
			File baseDir = new File(fileName);
			// Example: base "/ftp/u", current dir "/docs", name "a.txt" gives "/ftp/u/docs/a.txt";
			// name "/a.txt" gives "/ftp/u/a.txt".
			if (con.getStorFileName().startsWith("/")) {
				fileName = new StringBuffer(String.valueOf(fileName)).append(con.getStorFileName()).toString();
			} else {
				fileName = new StringBuffer(String.valueOf(fileName)).append(con.getCurrentDir())
						.append("/").append(con.getStorFileName()).toString();
			}

			File file = new File(fileName);
			// Checked before the FileOutputStream is opened, so a rejected name creates or
			// truncates no file.
			if (!isInside(baseDir, file)) {
				throw new IOException("invalid file name: " + con.getStorFileName());
			}
			out = new FileOutputStream(file);

			byte[] buff = new byte[buffSize];
			int size = 0;
			while ((size = in.read(buff)) > -1) {
				out.write(buff, 0, size);
			}
			out.flush();

		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 送信処理はしないので、ダミーで入れています.<br>
	 * <br>
	 *
	 */
	public void send(Socket clientSocket) throws Exception {
	};

	/**
	 * 対象のファイルが基準ディレクトリ配下にあるかを判定します.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		// Canonical paths resolve ".." and links; the appended separator stops a sibling such as
		// "/ftp/u2" from matching base "/ftp/u".
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

}
