/*
 * Runs against the shared TestServer as the user cam and as root. cam's base directory /cam
 * appears to cam as /. Some tests rewrite the users file, so each test ends by writing the
 * starting users back.
 */
package ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import quota.Quota;
import quota.QuotaOperator;

/**
 * The camera user's uploads, root's management of that user, and sessions side by side.
 */
public class CameraUserTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@After
	public void restoreUsers() throws Exception {
		// rootManagesTheOneUserByUploads removes cam. Without this restore, later tests could not
		// log in as cam.
		TestServer.writeUsers(TestServer.USERS);
	}

	@Test
	public void userStaysInsideItsBaseDirectory() throws Exception {
		Files.write(new File(TestServer.ftpRoot, "outside.txt").toPath(), "x".getBytes());
		FTPClient client = TestServer.login("cam", "secret");
		// Both CDUP and ../.. leave the working directory at /, which is the base directory
		// itself.
		assertTrue(client.changeToParentDirectory());
		assertEquals("/", client.printWorkingDirectory());
		assertTrue(client.changeWorkingDirectory("../.."));
		assertEquals("/", client.printWorkingDirectory());
		client.enterLocalPassiveMode();
		// Paths that climb above the base are refused with 550, for both the download and mkd, and
		// nothing is created outside the base.
		assertFalse(client.retrieveFile("../outside.txt", new ByteArrayOutputStream()));
		assertEquals(550, client.getReplyCode());
		assertEquals(550, client.mkd("../escaped"));
		assertFalse(new File(TestServer.ftpRoot, "escaped").exists());
	}

	@Test
	public void cameraPictureIsStoredByItsTimeAndCounted() throws Exception {
		FTPClient client = TestServer.login("cam", "secret");
		// The digits after the cam prefix pick the year, month, day, hour and minute folders, plus
		// a seconds-and-milliseconds file name under the user's base.
		assertTrue(TestServer.store(client, "cam20261217123045123.jpg", "picture"));
		File camDir = new File(TestServer.ftpRoot, "cam");
		assertEquals("picture", new String(Files.readAllBytes(new File(camDir, "2026/12/17/12/30/45123.jpg").toPath())));
		Quota quota = QuotaOperator.load(new File(camDir, "quota.xml"));
		try {
			assertEquals("2026/12/17/12/30/45123.jpg", quota.getTail());
			// The quota counts the 7 bytes of the word picture and makes the new file its tail.
			assertEquals(7, quota.getSize());
		} finally {
			QuotaOperator.release(quota);
		}
	}

	@Test
	public void rootManagesTheOneUserByUploads() throws Exception {
		FTPClient root = TestServer.login(TestServer.ROOT_ID, TestServer.ROOT_PW);
		// Root manages users by uploading property files whose names select the action. After
		// REMOVE, cam's login gets 530.
		assertTrue(TestServer.store(root, "REMOVE.properties", "id=cam\npasswd=secret\n"));
		assertEquals(530, TestServer.login("cam", "secret").getReplyCode());

		assertTrue(TestServer.store(root, "ADD.properties", "id=cam2\npasswd=pw\nbaseDir=/cam2/sub\nquota=2000000\n"));
		// The upload itself succeeds, but only one user is kept, so other is never added and its
		// login gets 530.
		assertTrue(TestServer.store(root, "ADD2.properties", "id=other\npasswd=pw\nbaseDir=/other\n"));
		assertEquals(230, TestServer.login("cam2", "pw").getReplyCode());
		assertEquals(530, TestServer.login("other", "pw").getReplyCode());
		// For the base /cam2/sub, the quota file sits one level up in cam2 and holds the quota
		// given in ADD.
		Quota quota = QuotaOperator.load(new File(TestServer.ftpRoot, "cam2/quota.xml"));
		QuotaOperator.release(quota);
		assertEquals(2000000, quota.getQuota());

		// UPDATE checks the current password and then switches to newPasswd, so afterwards only
		// pw2 logs in.
		assertTrue(TestServer.store(root, "UPDATE.properties", "id=cam2\npasswd=pw\nnewPasswd=pw2\n"));
		assertEquals(530, TestServer.login("cam2", "pw").getReplyCode());
		assertEquals(230, TestServer.login("cam2", "pw2").getReplyCode());
	}

	@Test
	public void secondClientLogsInWhileTheFirstTransfers() throws Exception {
		FTPClient first = TestServer.login(TestServer.ROOT_ID, TestServer.ROOT_PW);
		first.enterLocalPassiveMode();
		first.setFileType(FTP.BINARY_FILE_TYPE);
		OutputStream upload = first.storeFileStream("slow.bin");
		upload.write(new byte[1000]);
		CompletableFuture<Integer> second = CompletableFuture.supplyAsync(() -> {
			try {
				return TestServer.login("cam", "secret").getReplyCode();
			} catch (Exception e) {
				return -1;
			}
		});
		// The first upload stays open through this pause, so the second login is answered while a
		// transfer is in progress.
		Thread.sleep(1500);
		upload.write(new byte[1000]);
		upload.close();
		assertTrue(first.completePendingCommand());
		assertEquals(230, second.get(30, TimeUnit.SECONDS).intValue());
		// 1000 bytes written before the pause and 1000 after it give 2000 bytes on disk.
		assertEquals(2000, new File(TestServer.ftpRoot, "slow.bin").length());
	}
}
