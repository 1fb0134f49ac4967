/*
 * Owns the one server shared by every test class in the JVM, plus the helpers the tests use to
 * reach it. start writes the users file and a properties file into a new temporary folder and
 * points the ftp system property at that file. It then runs I_FTPServerHE's startup steps, serves
 * on a daemon thread and waits until the port accepts connections.
 */
package ftp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Starts the real server once per test JVM, with I_FTPServerHE's own steps, on a free loopback
 * port in a temporary folder. No key file: the server runs as the trial.
 */
public class TestServer {

	public static final String ROOT_ID = "root";

	public static final String ROOT_PW = "rootpw";

	public static final String USERS = "<Users><User id=\"cam\" passwd=\"secret\" baseDir=\"/cam\"/></Users>";

	public static File dir;

	public static File ftpRoot;

	public static int port;

	public static synchronized void start() throws Exception {
		// A non-null dir means the server is already running. The method is synchronized, so two
		// classes starting at once still get one server.
		if (dir != null) {
			return;
		}
		dir = Files.createTempDirectory("ftp").toFile();
		ftpRoot = new File(dir, "root");
		writeUsers(USERS);
		// Port 0 asks the system for a free port. The socket is closed again so the server can
		// bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Properties prop = new Properties();
		prop.setProperty("usrXml", new File(dir, "users.xml").getPath());
		prop.setProperty("rootID", ROOT_ID);
		prop.setProperty("rootPW", ROOT_PW);
		prop.setProperty("port", String.valueOf(port));
		prop.setProperty("ftpRoot", ftpRoot.getPath());
		File propFile = new File(dir, "ftp.properties");
		try (OutputStream out = new FileOutputStream(propFile)) {
			prop.store(out, null);
		}
		System.setProperty("ftp", propFile.getPath());

		I_FTPServerHE server = new I_FTPServerHE();
		server.loadStatus();
		server.createFtpRootDir();
		server.setHomeEdition();
		server.authKey();
		I_FTPServerHE.printConfig();
		// cam's base folder is made here because the users file names /cam.
		new File(ftpRoot, "cam").mkdirs();
		Thread thread = new Thread(() -> {
			try {
				server.runServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.setDaemon(true);
		thread.start();
		// Makes up to 102 connection attempts 100 ms apart, about ten seconds in all, and throws
		// the last failure.
		for (int i = 0;; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	public static void writeUsers(String xml) throws IOException {
		Files.write(new File(dir, "users.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Connects and logs in; the reply code tells whether the login succeeded. */
	public static FTPClient login(String id, String passwd) throws IOException {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", port);
		// The result of login is ignored; callers read getReplyCode instead, which is 230 or 530.
		client.login(id, passwd);
		return client;
	}

	/** Uploads the content in passive binary mode; true when the server answered 226. */
	public static boolean store(FTPClient client, String name, String content) throws IOException {
		client.enterLocalPassiveMode();
		client.setFileType(FTP.BINARY_FILE_TYPE);
		return client.storeFile(name, new ByteArrayInputStream(content.getBytes()));
	}
}
