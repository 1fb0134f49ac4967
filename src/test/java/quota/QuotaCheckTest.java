/*
 * Runs quota.QuotaCheck as a separate process on a temporary folder, reading its exit code, its
 * output and the quota file it rewrites. One test expects a seeded wrong size to be rebuilt from
 * the images on disk; the other expects code 255 and a message when the folder or quota file is
 * missing.
 */
package quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ftp.I_FTPServerHETest;

public class QuotaCheckTest {

	@Test
	public void correctionRecomputesHeadTailAndSize() throws Exception {
		File base = Files.createTempDirectory("check").toFile();
		String[] names = { "2026/01/02/03/04/05000.jpg", "2026/01/02/03/05/00000.jpg", "2025/12/31/23/59/59999.jpg" };
		for (int i = 0; i < names.length; i++) {
			File file = new File(base, names[i]);
			file.getParentFile().mkdirs();
			// File i gets i + 1 zero bytes, so the three images total 1 + 2 + 3 = 6 bytes.
			Files.write(file.toPath(), new byte[i + 1]);
		}
		Quota quota = QuotaOperator.newInstance(new File(base, QuotaOperator.FILE_NAME));
		// 999 differs from the real 6 bytes, so a passing test shows the size was recomputed.
		quota.setSize(999);
		QuotaOperator.save(quota);
		QuotaOperator.release(quota);

		Object[] result = I_FTPServerHETest.runJava("quota.QuotaCheck", base.getPath());
		assertEquals(0, result[0]);
		quota = QuotaOperator.load(new File(base, QuotaOperator.FILE_NAME));
		QuotaOperator.release(quota);
		assertEquals("2025/12/31/23/59/59999.jpg", quota.getHead());
		// Order follows the folder path: the 2025 image is oldest, and minute folder 05 beats 04
		// even though its file name 00000 is smaller than 05000.
		assertEquals("2026/01/02/03/05/00000.jpg", quota.getTail());
		assertEquals(6, quota.getSize());
		assertEquals(1000000, quota.getQuota());
	}

	@Test
	public void missingFolderOrQuotaFileIsReported() throws Exception {
		File base = Files.createTempDirectory("check").toFile();
		Object[] result = I_FTPServerHETest.runJava("quota.QuotaCheck", new File(base, "none").getPath());
		assertEquals(255, result[0]);
		assertTrue((String) result[1], ((String) result[1]).contains("Not Found Directory : "));
		// The folder now exists but holds no quota file, so the run gets past the directory check
		// and fails on the file.
		result = I_FTPServerHETest.runJava("quota.QuotaCheck", base.getPath());
		assertEquals(255, result[0]);
		assertTrue((String) result[1], ((String) result[1]).contains("Not Found Quota File"));
	}
}
