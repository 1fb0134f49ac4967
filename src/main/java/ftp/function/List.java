package ftp.function;

import ftp.status.ConnectionStatus;
import ftp.syscmd.SystemCommand;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import usr.User;

/**
 * クライアントで指定したファイルやディレクトの詳細をクライアントに向けstdoutします.<br>
 * <br>
 */
public class List extends FTPFunction {

	/** 日付の表示形式を保持します. */
	private DateFormat dformat = new SimpleDateFormat(" MMM dd HH:mm",
			new Locale("en"));

	/**
	 * コンストラクタ.<br>
	 * <br>
	 *
	 * @param user ユーザ
	 * @param con 接続状態
	 */
	public List(User user, ConnectionStatus con) {
		super(user, con);
	}

	/**
	 * 受信確認をダミーで入れています.<br>
	 * <br>
	 *
	 */
	public void receive(Socket clientSocket) throws IOException {

	}

	/**
	 * os.nameを確認し、
	 * Windowsの場合のみ、{@link List#printFileListForWindows printFileListForWindows}
	 * それ以外の場合は、{@link List#printFileList printFileList}を呼び出します.<br>
	 * <br>
	 *
	 */
	public void send(Socket clientSocket) throws InterruptedException,
			IOException {

		OutputStreamWriter out = new OutputStreamWriter(clientSocket
				.getOutputStream());

		String os = System.getProperty("os.name");
		if (os.toLowerCase().indexOf("win") >= 0) {
			// Windows系
			printFileListForWindows(out);
		} else {
			// Windows以外
			printFileList(out);
		}

	}

	/**
	 * {@link SystemCommand SystemCommand}を実行します.<br>
	 *   {@link List#createCommand createCommand}で作成したコマンドを実行します.<br>
	 * <br>
	 *
	 * @param out clientSocketのWriter
	 * @throws InterruptedException
	 * @throws IOException
	 */
	protected void printFileList(Writer out) throws InterruptedException, IOException {

		SystemCommand cmd = new SystemCommand(createCommand(), out);
		cmd.start();
	}

	/**
	 * コマンドを作成します.<br>
	 *   以下のコマンドを作成します.
	 *   <blockquote>
	 *     ls -l [cmdarg]
	 *   </blockquote>
	 * <br>
	 *
	 * @return 作成したコマンド
	 */
	protected String[] createCommand() {
		return new String[] { "ls", "-l", con.getCmdArg() };
	}

	/**
	 * {@link List#permission permission}を使ってファイル一覧を出力します.
	 * Windowsの場合、パーミッションは固定値に近い形で作成しています.<br>
	 * <br>
	 *
	 * @param out clientSocketのWriter
	 * @throws IOException
	 */
	protected void printFileListForWindows(Writer out) throws IOException {

		File cmdArgFile = new File(con.getCmdArg());

		File[] fList = cmdArgFile.listFiles();
		for (int i = 0; ((fList != null) && (i < fList.length)); i++) {

			Date d = new Date(fList[i].lastModified());

			int hardLink = 1;

			String userName = System.getProperty("user.name");

			if (fList[i].isDirectory()) {
				File[] children = fList[i].listFiles();
				if (children != null) {
					hardLink += children.length;
				}
			}

			out.write(new StringBuffer(String.valueOf(permission(fList[i])))
					.append(" ")
					.append(hardLink)
					.append(" ")
					.append(userName)
					.append(" ")
					.append(userName)
					.append(" ")
					.append(fList[i].length())
					.append(" ")
					.append(dformat.format(d))
					.append(" ")
					.append(fList[i].getName())
					.append("\r\n")
					.toString());
		}
		out.flush();
	}

	/**
	 * Windows向けに自作パーミッションを作成します.
	 * 所有者の読み込み・書き込みのみファイルから判定し、
	 * 所有者の実行権限は常にあり、グループとその他は権限無しとします.<br>
	 * <br>
	 *
	 * @param f パーミッション表記する対象のファイル
	 * @return 変換したパーミッション情報
	 */
	protected String permission(File f) {

		char[] permission = new char[10];

		//ディレクトリの識別情報(ディレクトリだとd)
		permission[0] = f.isDirectory() ? 'd' : '-';
		//ファイルの所有者に対するパーミッション
		permission[1] = (f.canRead()) ? 'r' : '-';
		permission[2] = (f.canWrite()) ? 'w' : '-';
		permission[3] = 'x';
		//所有ユーザグループに対するパーミッション
		permission[4] = '-';
		permission[5] = '-';
		permission[6] = '-';
		//所有ユーザグループ以外に対するパーミッション
		permission[7] = '-';
		permission[8] = '-';
		permission[9] = '-';

		return new String(permission);
	}
}
