/*
 * Starts the server in a separate JVM to check that a missing setting ends the process, and calls
 * the trial clock check directly.
 */
package ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class I_FTPServerHETest {

	/** Runs java with the test class path and the given arguments; returns exit code and output. */
	public static Object[] runJava(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// stderr is merged into stdout, and all of it is read before waitFor so the child cannot
		// block on a full pipe.
		String output = new String(process.getInputStream().readAllBytes());
		return new Object[] { process.waitFor(), output };
	}

	@Test
	public void startWithAMissingKeyEndsWithMinusOne() throws Exception {
		File props = Files.createTempFile("ftp", ".properties").toFile();
		Files.write(props.toPath(), "usrXml=users.xml\nrootID=root\nrootPW=\nport=2121\nftpRoot=./r\n".getBytes());
		Object[] result = runJava("-Dftp=" + props.getPath(), "ftp.I_FTPServerHE");
		// An exit status of -1 reads as 255 where exit codes are kept to 8 bits. rootPW is given
		// an empty value, and the server must report it as null.
		assertEquals(255, result[0]);
		assertTrue((String) result[1], ((String) result[1]).contains("rootPW is null."));
	}

	@Test
	public void trialTimeIsUpOnlyAfterOneHour() {
		I_FTPServerHE server = new I_FTPServerHE();
		long now = System.currentTimeMillis();
		// countUp takes a start time. One minute inside TIME_LIMIT is not yet over; one
		// millisecond past it is.
		assertFalse(server.countUp(now - I_FTPServerHE.TIME_LIMIT + 60000));
		assertTrue(server.countUp(now - I_FTPServerHE.TIME_LIMIT - 1));
	}
}
