/*
 * Calls Operator's add, update and remove directly against a users file and quota files in a fresh
 * temporary root for each test. The results are read back through UsersOperator and QuotaOperator.
 */
package ftp.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ftp.FTPConfig;
import quota.Quota;
import quota.QuotaOperator;
import usr.Users;
import usr.UsersOperator;

public class OperatorTest {

	private File root;

	private String usersFile;

	@Before
	public void makeRoot() throws Exception {
		root = Files.createTempDirectory("operator").toFile();
		usersFile = new File(root, "users.xml").getPath();
	}

	private static Properties prop(String text) throws Exception {
		Properties prop = new Properties();
		prop.load(new java.io.StringReader(text));
		return prop;
	}

	private Users users() throws Exception {
		// The file is loaded with a shared lock and released at once; the list is already in
		// memory, so it stays readable.
		Users users = UsersOperator.load(new File(usersFile), true);
		UsersOperator.release(users);
		return users;
	}

	@After
	public void restoreServerRoot() {
		// ftpRootDir is static and shared across the JVM, so it is set back to the server's
		// configured root for the tests that follow.
		UsersOperator.setFtpRootDir(FTPConfig.getInstance().getFtpRoot());
	}

	@Test
	public void callerAddsUpdatesAndRemovesTheUser() throws Exception {
		assertTrue(Operator.add(root.getPath(), usersFile, prop("id=cam\npasswd=pw\nbaseDir=cams/one\nquota=3000000")));
		assertNotNull(UsersOperator.getUser(users(), "cam", "pw"));
		// The quota file goes in cams, the parent of the given base cams/one.
		Quota quota = QuotaOperator.load(new File(root, "cams/quota.xml"));
		QuotaOperator.release(quota);
		assertEquals(3000000, quota.getQuota());

		assertFalse(Operator.update(root.getPath(), usersFile, prop("id=cam\npasswd=wrong\nnewPasswd=pw2")));
		assertTrue(Operator.update(root.getPath(), usersFile, prop("id=cam\npasswd=pw\nnewPasswd=pw2\nquota=2000000")));
		// The stored base now reads /cams, the folder that holds the quota file.
		assertEquals("/cams", UsersOperator.getUser(users(), "cam", "pw2").getBaseDir());
		quota = QuotaOperator.load(new File(root, "cams/quota.xml"));
		QuotaOperator.release(quota);
		assertEquals(2000000, quota.getQuota());

		// After the update only pw2 identifies the user, so removing with pw fails.
		assertFalse(Operator.remove(root.getPath(), usersFile, prop("id=cam\npasswd=pw")));
		assertTrue(Operator.remove(root.getPath(), usersFile, prop("id=cam\npasswd=pw2")));
		assertEquals(0, users().getUsersList().size());
	}

	@Test
	public void thisEditionKeepsToOneUser() throws Exception {
		assertTrue(Operator.add(root.getPath(), usersFile, prop("id=a\npasswd=pw\nbaseDir=/a\nquota=1")));
		// The second add is refused because a user already exists, and no folder is made for b.
		assertFalse(Operator.add(root.getPath(), usersFile, prop("id=b\npasswd=pw\nbaseDir=/b")));
		assertEquals(1, users().getUsersList().size());
		assertFalse(new File(root, "b").exists());
	}
}
