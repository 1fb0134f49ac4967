/*
 * Each test logs in to the single server that TestServer starts for the JVM and uses its own names
 * under the FTP root. The tests assert standard FTP reply codes: 230 logged in, 530 not logged in,
 * 550 unavailable, 257 path created or named, 250 done, 226 transfer complete.
 */
package ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's commands as a client uses them, mostly as root.
 */
public class ServerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	private static FTPClient root() throws Exception {
		FTPClient client = TestServer.login(TestServer.ROOT_ID, TestServer.ROOT_PW);
		assertEquals(230, client.getReplyCode());
		return client;
	}

	@Test
	public void loginGreetsAndChecksPasswords() throws Exception {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", TestServer.port);
		assertEquals(220, client.getReplyCode());
		// PWD before login gets 530 instead of a path.
		assertEquals(530, client.pwd());
		assertFalse(client.login(TestServer.ROOT_ID, "wrong"));
		assertEquals(530, client.getReplyCode());
		assertTrue(client.login(TestServer.ROOT_ID, TestServer.ROOT_PW));
		assertEquals(230, TestServer.login("cam", "secret").getReplyCode());
		assertEquals(530, TestServer.login("cam", "wrong").getReplyCode());
	}

	@Test
	public void cwdCdupAndPwdMoveAroundTheRoot() throws Exception {
		new File(TestServer.ftpRoot, "nav/inner").mkdirs();
		FTPClient client = root();
		assertTrue(client.changeWorkingDirectory("nav"));
		assertTrue(client.changeWorkingDirectory("inner"));
		assertEquals("/nav/inner", client.printWorkingDirectory());
		assertTrue(client.changeToParentDirectory());
		// XPWD, the older alias of PWD, answers 257 with the path in double quotes.
		assertEquals(257, client.sendCommand("XPWD"));
		assertTrue(client.getReplyString().contains("\"/nav\""));
		assertFalse(client.changeWorkingDirectory("missing"));
		assertEquals(550, client.getReplyCode());
		assertTrue(client.changeWorkingDirectory("/"));
		assertEquals("/", client.printWorkingDirectory());
	}

	@Test
	public void mkdAndRmdMakeAndRemoveFolders() throws Exception {
		FTPClient client = root();
		assertEquals(257, client.mkd("made"));
		// A second MKD of an existing folder is refused with 550.
		assertEquals(550, client.mkd("made"));
		// XMKD and XRMD are accepted in the same way as MKD and RMD.
		assertEquals(257, client.sendCommand("XMKD", "made2"));
		assertTrue(new File(TestServer.ftpRoot, "made").isDirectory());
		assertEquals(250, client.rmd("made"));
		assertEquals(250, client.sendCommand("XRMD", "made2"));
		assertFalse(new File(TestServer.ftpRoot, "made2").exists());
		assertEquals(550, client.rmd("made"));
	}

	@Test
	public void deleAndRenameChangeFiles() throws Exception {
		Files.write(new File(TestServer.ftpRoot, "old.txt").toPath(), "x".getBytes());
		FTPClient client = root();
		// RNTO without a preceding RNFR is refused with 500.
		assertEquals(500, client.sendCommand("RNTO", "new.txt"));
		assertTrue(client.rename("old.txt", "new.txt"));
		assertTrue(new File(TestServer.ftpRoot, "new.txt").exists());
		assertFalse(client.rename("old.txt", "other.txt"));
		assertEquals(257, client.mkd("ren"));
		assertTrue(client.changeWorkingDirectory("ren"));
		// Absolute paths resolve from the root whatever the working directory is, so this moves
		// the file into ren.
		assertTrue(client.rename("/new.txt", "/ren/new.txt"));
		assertTrue(client.deleteFile("new.txt"));
		assertFalse(new File(TestServer.ftpRoot, "ren/new.txt").exists());
		assertFalse(client.deleteFile("new.txt"));
		assertEquals(550, client.getReplyCode());
	}

	@Test
	public void typeAndBothDataConnectionsTransfer() throws Exception {
		// Bytes 13 and 10 are CR and LF, so the file comes back unchanged only if binary type
		// really stops line-end translation.
		Files.write(new File(TestServer.ftpRoot, "data.bin").toPath(), new byte[] { 0, 13, 10, 1 });
		FTPClient client = root();
		assertEquals(200, client.type(FTP.ASCII_FILE_TYPE));
		// An unknown type letter answers 504, which means not supported for that parameter.
		assertEquals(504, client.sendCommand("TYPE", "X"));
		assertTrue(client.setFileType(FTP.BINARY_FILE_TYPE));
		for (boolean passive : new boolean[] { true, false }) {
			if (passive) {
				client.enterLocalPassiveMode();
			} else {
				client.enterLocalActiveMode();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertTrue(client.retrieveFile("data.bin", out));
			assertArrayEquals(new byte[] { 0, 13, 10, 1 }, out.toByteArray());
		}
	}

	@Test
	public void listAndNlstShowFolders() throws Exception {
		new File(TestServer.ftpRoot, "lists/sub").mkdirs();
		Files.write(new File(TestServer.ftpRoot, "lists/a.txt").toPath(), "abc".getBytes());
		Files.write(new File(TestServer.ftpRoot, "lists/sub/b.txt").toPath(), "b".getBytes());
		FTPClient client = root();
		client.enterLocalPassiveMode();
		// SYST answers 502 here, as otherCommandsAnswer shows, so the client cannot detect the
		// listing format and is told to parse Unix-style lines.
		client.configure(new FTPClientConfig(FTPClientConfig.SYST_UNIX));
		assertTrue(client.changeWorkingDirectory("lists"));
		FTPFile[] files = client.listFiles();
		assertTrue(Arrays.stream(files).anyMatch(f -> f.getName().equals("a.txt") && f.getSize() == 3));
		assertTrue(Arrays.stream(files).anyMatch(f -> f.getName().equals("sub") && f.isDirectory()));
		String[] named = client.listNames("sub");
		// NLST lines need only end with a space and the name, so they may carry more than the bare
		// name.
		assertTrue(Arrays.stream(named).anyMatch(line -> line.endsWith(" b.txt")));
		// A missing folder gives no list and a 550 reply, and the session still answers NOOP
		// afterwards.
		assertNull(client.listNames("missing"));
		assertEquals(550, client.getReplyCode());
		assertTrue(client.sendNoOp());
	}

	@Test
	public void retrDownloadsAndAnswersMissingFilesAlone() throws Exception {
		Files.write(new File(TestServer.ftpRoot, "get.txt").toPath(), "content".getBytes());
		FTPClient client = root();
		client.enterLocalPassiveMode();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(client.retrieveFile("get.txt", out));
		assertEquals("content", out.toString());
		assertEquals(227, client.pasv());
		// The first reply to RETR is 550, and the NOOP then reads its own 200, so no leftover
		// reply was queued from the unused passive port.
		assertEquals(550, client.sendCommand("RETR", "missing.txt"));
		assertEquals(200, client.noop());
	}

	@Test
	public void rootStoresAPlainFileUnderTheCurrentFolder() throws Exception {
		new File(TestServer.ftpRoot, "up").mkdirs();
		FTPClient client = root();
		assertTrue(client.changeWorkingDirectory("up"));
		// A plain name stored by root lands unchanged in the current folder.
		assertTrue(TestServer.store(client, "plain.txt", "stored"));
		assertEquals("stored", new String(Files.readAllBytes(new File(TestServer.ftpRoot, "up/plain.txt").toPath())));
	}

	@Test
	public void otherCommandsAnswer() throws Exception {
		FTPClient client = root();
		// ABOR with no transfer running still answers 226.
		assertEquals(226, client.sendCommand("ABOR"));
		// LinkedHashMap keeps insertion order, so QUIT, which ends the session, is sent last.
		Map<String, Integer> replies = new LinkedHashMap<String, Integer>();
		replies.put("NOOP", 200);
		replies.put("ACCT", 202);
		replies.put("ALLO", 504);
		replies.put("REST", 502);
		replies.put("APPE", 502);
		replies.put("REIN", 502);
		replies.put("STRU", 504);
		replies.put("HELP", 502);
		replies.put("MODE", 504);
		replies.put("SITE", 502);
		replies.put("SMNT", 202);
		replies.put("STAT", 502);
		replies.put("STOU", 502);
		replies.put("SYST", 502);
		// An unknown command such as FOO answers 202, just as ACCT and SMNT do.
		replies.put("FOO", 202);
		replies.put("PASV", 227);
		replies.put("ABOR", 226);
		replies.put("QUIT", 221);
		for (Map.Entry<String, Integer> reply : replies.entrySet()) {
			assertEquals(reply.getKey(), reply.getValue().intValue(), client.sendCommand(reply.getKey(), "x"));
		}
	}
}
