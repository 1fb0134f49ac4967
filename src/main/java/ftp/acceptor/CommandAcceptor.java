package ftp.acceptor;

import ftp.FTPConfig;
import ftp.FTPFields;
import ftp.exception.FTPException;
import ftp.service.thread.DataConnection;
import ftp.status.ConnectionStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

import log.util.Log;

import usr.User;
import usr.Users;
import usr.UsersOperator;

/**
 * <p>
 * Title: Command Acceptor
 * </p>
 * <p>
 * Description: 此类完成命令的读取功能，并完成FTP服务器对其他FTP客户端所应答信息的发送功能
 * </p>
 * 
 */
public abstract class CommandAcceptor implements FTPFields {

	protected DataConnection aliveDataConnection = null;

	protected ConnectionStatus con = null;

	protected java.io.BufferedWriter serverCommand = null;

	protected static Logger log = Log.getLogger("FTPServer");

	protected Users users = null;

	protected User user = null;

	/**
	 * constructor
	 */
	public CommandAcceptor() {
		super();
	}

	/**
	 * constructor
	 * 
	 * @param out
	 *            the command output
	 */
	public CommandAcceptor(BufferedWriter out) {
		super();
		serverCommand = out;
	}

	/**
	 * 开始数据传送
	 * 
	 * @throws FTPException
	 *             异常
	 */
	protected void dataTransfer() throws FTPException {

		try {
			aliveDataConnection.start();
			aliveDataConnection.join();
			accept("_END");
		} catch (Exception e) {
			throw new FTPException(e);
		} finally {
			if (con.isPassive()) {
				try {
					con.getClientPASVSocket().close();
				} catch (IOException e) {
					// ignore error
				}
			}
		}
	}

	/**
	 * 创建数据连接(PASV或PORT)
	 * 
	 * @param arg
	 *            参数
	 * @return 返回值
	 * @throws FTPException
	 *             异常
	 */
	protected String createDataConnection(String arg) throws FTPException {

		try {
			while (aliveDataConnection != null && aliveDataConnection.isAlive())
				wait();

			aliveDataConnection = null;
			if (con.getClientPASVSocket() != null) {
				con.getClientPASVSocket().close();
			}
			String replyString = null;
			if (con.isPassive())
				replyString = createPASVDataConnection();
			else
				replyString = createPORTDataConnection(arg);

			aliveDataConnection = new DataConnection();

			return replyString;

		} catch (InterruptedException | IOException e) {
			throw new FTPException(e);
		}

	}

	/**
	 * 创建PASV数据连接
	 * 
	 * @return 返回值
	 * @throws FTPException
	 *             异常
	 */
	protected String createPASVDataConnection() throws FTPException {

		try {
			ServerSocket socket = new ServerSocket(0, 1, InetAddress
					.getByName(FTPConfig.getInstance().getHostName()));

			String cmd = "227 Entering Passive Mode (";
			byte adr[] = socket.getInetAddress().getAddress();
			for (int p = 0; p < adr.length; p++) {
				cmd += adr[p] & 0xff;
				cmd += ",";
			}

			cmd += socket.getLocalPort() >> 8;
			cmd += "," + (socket.getLocalPort() & 0xff) + ")";
			con.setClientPASVSocket(socket);

			return cmd;
		} catch (IOException e) {
			throw new FTPException(e);
		}
	}

	/**
	 * 创建PORT数据连接
	 * 
	 * @param portString
	 *            动态参数
	 * @return PORT响应语句
	 */
	protected String createPORTDataConnection(String portString) {

		String[] ipString = portString.split(",");

		con.setClientPORTDataIP(new StringBuffer(ipString[0]).append(".")
				.append(ipString[1]).append(".").append(ipString[2]).append(
						".").append(ipString[3]).toString());

		con.setClientPORTDataPort((Integer.parseInt(ipString[4]) << 8)
				+ Integer.parseInt(ipString[5]));

		return "200 PORT command successful.";
	}

	/**
	 * 发送响应信息
	 * 
	 * @param reply
	 *            reply command code with argument
	 * @throws FTPException
	 *             异常
	 */
	public void sendReply(String reply) throws FTPException {

		log.log(Level.INFO, reply);

		try {
			serverCommand.write((new StringBuffer(reply).append("\r\n"))
					.toString());
			serverCommand.flush();

		} catch (Exception e) {
			throw new FTPException(e);
		}
	}

	/**
	 * 分割命令和参数
	 * 
	 * @param cmdLine
	 *            命令
	 * @return 分割之后的字符串数组
	 */
	protected String[] cmdValidate(String cmdLine) {

		String[] result = new String[2];
		int spaceIndex = 0;

		if (cmdLine == null || cmdLine.length() < 1
				|| (spaceIndex = cmdLine.indexOf(' ')) == 0) {
			result[0] = "_NOTSUPPORT";
			result[1] = null;
		} else {
			if (spaceIndex < 0) {
				result[0] = cmdLine.toUpperCase();
				result[1] = null;
			} else {
				result[1] = cmdLine.substring(spaceIndex + 1);
				result[0] = cmdLine.substring(0, spaceIndex).toUpperCase();
			}
		}
		return result;
	}

	/**
	 * 执行具体的命令
	 * 
	 * @param cmdLine
	 *            命令+参数格式的字符串
	 * @throws FTPException
	 *             异常
	 */
	public void accept(String cmdLine) throws FTPException {

		try {
			String[] cmd = cmdValidate(cmdLine);

			if (cmd[0].startsWith("_CONNECTED")) {
				connected(cmd[1]);
			} else if (cmd[0].startsWith("USER")) {
				user(cmd[1]);
			} else if (cmd[0].startsWith("PASS")) {
				pass(cmd[1]);
			} else if (cmd[0].startsWith("QUIT")) {// 可在任何时候执行
				quit(cmd[1]);
			} else if (con.isLoggedIn() == false) {
				sendReply("530 Not logged in.");
			} else {// 其余命令只有当用户登陆时才可执行
				users = (users == null ? UsersOperator.load(new File(FTPConfig
						.getInstance().getUsrXmlFile()), !con.isRoot()) : users);
				user = getUser();
				if (con.isRoot() || user != null) {// 只有当配置用户拥有访问权限且是超级用户时
													// 或非超级用户且与配置文件中的用户名相同
					if (cmd[0].startsWith("ACCT")) {
						acct(cmd[1]);
					} else if (cmd[0].startsWith("CWD")) {
						cwd(cmd[1]);
					} else if (cmd[0].startsWith("CDUP")) {// refers to CWD command
						cdup(cmd[1]);
					} else if (cmd[0].startsWith("SMNT")) {
						smnt(cmd[1]);
					} else if (cmd[0].startsWith("REIN")) {
						rein(cmd[1]);
					} else if (cmd[0].startsWith("PORT")) {
						port(cmd[1]);
					} else if (cmd[0].startsWith("PASV")) {
						pasv(cmd[1]);
					} else if (cmd[0].startsWith("MODE")) {
						mode(cmd[1]);
					} else if (cmd[0].startsWith("TYPE")) {
						type(cmd[1]);
					} else if (cmd[0].startsWith("STRU")) {
						stru(cmd[1]);
					} else if (cmd[0].startsWith("ALLO")) {
						allo(cmd[1]);
					} else if (cmd[0].startsWith("REST")) {
						rest(cmd[1]);
					} else if (cmd[0].startsWith("STOR")) {
						stor(cmd[1]);
					} else if (cmd[0].startsWith("STOU")) {
						stou(cmd[1]);
					} else if (cmd[0].startsWith("RETR")) {
						retr(cmd[1]);
					} else if (cmd[0].startsWith("LIST")) {
						list(cmd[1]);
					} else if (cmd[0].startsWith("NLST")) {
						nlst(cmd[1]);
					} else if (cmd[0].startsWith("APPE")) {
						appe(cmd[1]);
					} else if (cmd[0].startsWith("PASV")) {
						pasv(cmd[1]);
					} else if (cmd[0].startsWith("RNFR")) {
						rnfr(cmd[1]);
					} else if (cmd[0].startsWith("RNTO")) {
						rnto(cmd[1]);
					} else if (cmd[0].startsWith("DELE")) {
						dele(cmd[1]);
					} else if (cmd[0].startsWith("RMD")) {
						rmd(cmd[1]);
					} else if (cmd[0].startsWith("XRMD")) {
						xrmd(cmd[1]);
					} else if (cmd[0].startsWith("MKD")) {
						mkd(cmd[1]);
					} else if (cmd[0].startsWith("XMKD")) {
						xmkd(cmd[1]);
					} else if (cmd[0].startsWith("PWD")) {
						pwd(cmd[1]);
					} else if (cmd[0].startsWith("XPWD")) {
						xpwd(cmd[1]);
					} else if (cmd[0].startsWith("ABOR")) {
						abor(cmd[1]);
					} else if (cmd[0].startsWith("SYST")) {
						syst(cmd[1]);
					} else if (cmd[0].startsWith("STAT")) {
						stat(cmd[1]);
					} else if (cmd[0].startsWith("HELP")) {
						help(cmd[1]);
					} else if (cmd[0].startsWith("SITE")) {
						site(cmd[1]);
					} else if (cmd[0].startsWith("NOOP")) {
						noop(cmd[1]);
					} else if (cmd[0].startsWith("_END")) {
						transferEnd(cmd[1]);
					} else {
						notSupport(cmd[1]);
					}
				} else {
					con.setLoggedIn(false);
					sendReply("530 Not logged in.");
				}
			}
		} catch (Exception ex) {
			throw new FTPException(ex);
		} finally {
			user = null;
			if (users != null)
				UsersOperator.release(users);
			users = null;
		}
	}

	/**
	 * connected
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void connected(String arg) throws FTPException;

	/**
	 * notSupport
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void notSupport(String arg) throws FTPException;

	/**
	 * transferEnd
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void transferEnd(String arg) throws FTPException;

	/**
	 * user
	 * 
	 * @param arg
	 *            用户名
	 * @throws FTPException
	 *             异常
	 */
	public abstract void user(String arg) throws FTPException;

	/**
	 * pass
	 * 
	 * @param arg
	 *            密码
	 * @throws FTPException
	 *             异常
	 */
	public abstract void pass(String arg) throws FTPException;

	/**
	 * acct
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void acct(String arg) throws FTPException;

	/**
	 * cdup
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void cdup(String arg) throws FTPException;

	/**
	 * quit
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void quit(String arg) throws FTPException;

	/**
	 * cwd
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void cwd(String arg) throws FTPException;

	/**
	 * smnt
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void smnt(String arg) throws FTPException;

	/**
	 * rein
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void rein(String arg) throws FTPException;

	/**
	 * port
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void port(String arg) throws FTPException;

	/**
	 * pasv
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void pasv(String arg) throws FTPException;

	/**
	 * mode
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void mode(String arg) throws FTPException;

	/**
	 * type
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void type(String arg) throws FTPException;

	/**
	 * stru
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void stru(String arg) throws FTPException;

	/**
	 * allo
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void allo(String arg) throws FTPException;

	/**
	 * rest
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void rest(String arg) throws FTPException;

	/**
	 * stor
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void stor(String arg) throws FTPException;

	/**
	 * stou
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void stou(String arg) throws FTPException;

	/**
	 * retr
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void retr(String arg) throws FTPException;

	/**
	 * list
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void list(String arg) throws FTPException;

	/**
	 * nlst
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void nlst(String arg) throws FTPException;

	/**
	 * appe
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void appe(String arg) throws FTPException;

	/**
	 * rnfr
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void rnfr(String arg) throws FTPException;

	/**
	 * rnto
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void rnto(String arg) throws FTPException;

	/**
	 * dele
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void dele(String arg) throws FTPException;

	/**
	 * rmd
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void rmd(String arg) throws FTPException;

	/**
	 * xrmd
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void xrmd(String arg) throws FTPException;

	/**
	 * mkd
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void mkd(String arg) throws FTPException;

	/**
	 * xmkd
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void xmkd(String arg) throws FTPException;

	/**
	 * pwd
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void pwd(String arg) throws FTPException;

	/**
	 * xpwd
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void xpwd(String arg) throws FTPException;

	/**
	 * abor
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void abor(String arg) throws FTPException;

	/**
	 * syst
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void syst(String arg) throws FTPException;

	/**
	 * stat
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void stat(String arg) throws FTPException;

	/**
	 * help
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void help(String arg) throws FTPException;

	/**
	 * site
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void site(String arg) throws FTPException;

	/**
	 * noop
	 * 
	 * @param arg
	 *            参数
	 * @throws FTPException
	 *             异常
	 */
	public abstract void noop(String arg) throws FTPException;

	/**
	 * auth
	 * 
	 * @return 是否成功
	 * @throws FTPException
	 *             异常
	 */
	public abstract boolean auth() throws FTPException;

	/** return BufferedWriter */
	public BufferedWriter getServerCommand() {
		return serverCommand;
	}

	/** set BufferedWriter */
	public void setServerCommand(BufferedWriter writer) {
		serverCommand = writer;
	}

	/**
	 * 检测目录
	 * 
	 * @param arg
	 *            路径
	 * @param isMoveDir
	 *            是否更改当前目录
	 * @return 返回路径所代表的文件或目录(如果不存在返回null)
	 */
	public File checkDir(String arg, boolean isMoveDir) {

		return checkDir(arg, isMoveDir, false);
	}

	/**
	 * 检测目录
	 * 
	 * @param arg
	 *            路径
	 * @param isMoveDir
	 *            是否更改当前目录
	 * @param isStor
	 *            是否是STOR命令.
	 * @return 返回路径所代表的文件或目录(如果不存在,STOR命令时返回该路径,否则返回null)
	 */
	public File checkDir(String arg, boolean isMoveDir, boolean isStor) {

		String userBaseFullPath = new StringBuffer(FTPConfig.getInstance()
				.getFtpRoot()).append(user.getBaseDir()).toString();

		if (arg != null && arg.length() >= 1) {
			// 获得user的绝对路径名,包括ftp根目录+基本目录+参数路径
			File startBaseDir = null;
			if (arg.startsWith("/")) {
				startBaseDir = new File(userBaseFullPath);
			} else {
				startBaseDir = new File(userBaseFullPath, con.getCurrentDir());
			}
			String[] ars = arg.split("/");
			for (int i = 0; i < ars.length; i++) {
				if (ars[i].equals("..")) {
					startBaseDir = startBaseDir.getParentFile();
				} else if (ars[i].equals(".")) {
					continue;
				} else {
					startBaseDir = new File(startBaseDir.getPath(), ars[i]);
				}
			}

			// 路径超出基本目录时,不返回基本目录以外的文件
			if (!isInsideDir(new File(userBaseFullPath), startBaseDir)) {
				if (isMoveDir) {
					con.setCurrentDir("/");
					return new File(userBaseFullPath);
				}
				return null;
			}

			// 最终返回的文件
			File file = null;
			if (startBaseDir.exists()) {
				// 判断末端是否是文件,如果是,取得文件绝对路径
				if (startBaseDir.isFile()) {
					file = startBaseDir;
					startBaseDir = startBaseDir.getParentFile();
				} else {
					file = startBaseDir;
				}
				// 去除当前目录信息,得到相对路径
				String baseStr = startBaseDir.getPath();
				if (baseStr.length() >= userBaseFullPath.length()) {
					baseStr = baseStr.substring(userBaseFullPath.length());
					// 如果相对路径长度为0,即baseStr=""
					// 在ftp根目录下表示根目录,在非ftp根目录下表示基本目录,其相对路径为"/"
					if (baseStr.length() == 0) {
						if (isMoveDir) {
							con.setCurrentDir("/");
						}
						return file;
					}
					if (isMoveDir) {
						con.setCurrentDir(baseStr.replaceAll("\\\\", "/"));
					}
					return file;
				} else {
					// 如果出现上面情况表示移出基本目录,当前目录设为"/"
					if (isMoveDir) {
						con.setCurrentDir("/");
					}
					return file;
				}
			} else {
				// 如果没有找到文件但是文件是为了上传到服务器,直接返回
				if (isStor)
					return startBaseDir;
				// 如果没有找到文件返回null
				return null;
			}
		} else {
			return new File(userBaseFullPath, con.getCurrentDir());
		}

	}

	/**
	 * 判断文件是否位于指定目录之内
	 * 
	 * @param baseDir
	 *            基本目录
	 * @param file
	 *            文件
	 * @return 是否位于目录之内
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获得当前用户的User对象
	 * 
	 * @return User 对象
	 */
	protected User getUser() {
		User user = null;
		if (con.isRoot()) {// 如果是超级用户
			user = new User();
			user.setId(FTPConfig.getInstance().getRootID());
			user.setPasswd(FTPConfig.getInstance().getRootPasswd());
			user.setBaseDir("");
		} else {
			user = UsersOperator.getUser(users, con.getID(), con.getPasswd());
		}
		return user;
	}
}
