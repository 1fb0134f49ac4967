/*
 * For non-root connections, stores an upload under a reformatted date-based name and records its
 * size in the user's quota data; root connections use the ordinary Stor behaviour. The first 16
 * characters of the formatted name give a directory to create, and both it and the file must
 * resolve inside the base directory first.
 */
package ftp.function;

import file.util.ImageFileUtil;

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
 * konajava専用の画像用Storクラス.<br>
 * <br>
 * 年月日_時分秒.拡張子でファイルを保管します.
 *
 */
public class ImageStor extends Stor {

	public ImageStor(User user, ConnectionStatus con) {
		super(user, con);
	}

	/**
	 * 年月日_時分秒.拡張子でファイルを保管します.<br>
	 * <br>
	 *
	 */
	public void receive(Socket clientSocket) throws Exception {

		//ルートの場合は通常のStorを行う
		if (con.isRoot()) {

			super.receive(clientSocket);

		} else {

    		OutputStream out = null;

    		try {
    			String storBaseDir = new StringBuffer(String.valueOf(FTPConfig.getInstance()
    					.getFtpRoot())).append(user.getBaseDir()).toString();
    			String filePathName = ImageFileUtil.formatDateFileName(con.getStorFileName());

    			File filePath = new File(storBaseDir, filePathName.substring(0,16));
    			File file = new File(storBaseDir, filePathName);
    			File baseDir = new File(storBaseDir);
    			// Checked on canonical paths before mkdirs, so nothing is created when either path
    			// resolves outside the base directory.
    			if (!isInside(baseDir, filePath) || !isInside(baseDir, file)) {
    				throw new IOException("invalid file name: " + con.getStorFileName());
    			}
    			filePath.mkdirs();

    			out = new FileOutputStream(file);

    			byte[] buff = new byte[buffSize];
    			int size = 0;
    			long totalSize = 0;
    			InputStream in = clientSocket.getInputStream();
    			while ((size = in.read(buff)) != -1) {
    				out.write(buff, 0, size);
    				// totalSize counts every byte written, e.g. reads of 2048 and 500 bytes give
    				// 2548, and reaches the quota update only after the file is flushed and
    				// closed.
    				totalSize += size;
    			}
    			out.flush();
    			out.close();

    			//クォータ情報更新
    			ImageFileUtil.updateQuotaFile(storBaseDir, filePathName, totalSize);
    		} finally {
    			if (out != null) {
    				out.close();
    			}
    		}
		}
	}

	/**
	 * 対象のファイルが基準ディレクトリ配下にあるかを判定します.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		// Canonical paths resolve ".." and links, and the appended separator keeps base "/ftp/u"
		// from accepting "/ftp/u2".
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
}
