/*
 * Calls List.printFileListForWindows directly, without a server, with a temporary folder as the
 * command argument. Each entry must come out as an ls -l style line ending in CRLF.
 */
package ftp.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import ftp.status.ConnectionStatus;

public class ListTest {

	@Test
	public void windowsListingLooksLikeLsL() throws Exception {
		File dir = Files.createTempDirectory("list").toFile();
		Files.write(new File(dir, "a.txt").toPath(), "abc".getBytes());
		new File(dir, "sub/child").mkdirs();
		ConnectionStatus con = new ConnectionStatus();
		con.setCmdArg(dir.getPath());
		StringWriter out = new StringWriter();
		new List(null, con).printFileListForWindows(out);

		String user = System.getProperty("user.name");
		String[] lines = out.toString().split("\r\n");
		// There are two entries, the file and the folder; the child folder inside sub is not
		// listed.
		assertEquals(2, lines.length);
		Arrays.sort(lines);
		// After sorting, the file's line comes first. It shows rwx for the owner only, one link,
		// the user as owner and group, size 3, then month, day and time.
		assertTrue(lines[0], lines[0].matches("-rwx------ 1 " + user + " " + user + " 3  \\w{3} \\d\\d \\d\\d:\\d\\d a\\.txt"));
		assertTrue(lines[1], lines[1].startsWith("drwx------ 2 " + user + " " + user + " "));
		assertTrue(lines[1], lines[1].endsWith(" sub"));
	}
}
