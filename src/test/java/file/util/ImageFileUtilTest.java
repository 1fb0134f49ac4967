/*
 * Checks ImageFileUtil's name conversion, minute-folder stepping, neighbour search and quota
 * pruning against real files in temporary folders. Picture paths use one folder each for year,
 * month, day, hour and minute, and the file name holds seconds and milliseconds. A and B therefore
 * share a minute folder, and C sits two minutes later.
 */
package file.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import quota.Quota;
import quota.QuotaOperator;

public class ImageFileUtilTest {

	static final String A = "2026/01/01/00/00/00000.jpg";
	static final String B = "2026/01/01/00/00/30000.jpg";
	static final String C = "2026/01/01/00/02/00000.jpg";

	/**
	 * Creates a fresh temporary base and writes each named picture into it as a 6-byte file,
	 * making parent folders as needed.
	 */
	static File pictures(String... names) throws Exception {
		File base = Files.createTempDirectory("pictures").toFile();
		for (String name : names) {
			File file = new File(base, name);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[6]);
		}
		return base;
	}

	@Test
	public void pictureNamesBecomeTimeFolders() {
		assertEquals("2005/01/02/03/04/05123.jpg", ImageFileUtil.formatDateFileName("cam20050102030405123.jpg"));
		// Only the digits before .jpg count, even when the prefix itself contains a dot.
		assertEquals("2005/01/02/03/04/05123.jpg", ImageFileUtil.formatDateFileName("a.b20050102030405123.jpg"));
	}

	@Test
	public void nextMinuteDirCrossesYears() {
		// Stepping crosses year, month and day boundaries in both directions, including ten
		// minutes forward from late on a leap day.
		assertEquals("2001/01/01/00/00/", ImageFileUtil.nextMinuteDir("2000/12/31/23/59/", 1));
		assertEquals("2000/12/31/23/59/", ImageFileUtil.nextMinuteDir("2001/01/01/00/00/", -1));
		assertEquals("2000/03/01/00/00/", ImageFileUtil.nextMinuteDir("2000/02/29/23/50/", 10));
	}

	@Test
	public void getFileFindsTheNeighbourWithinHeadAndTail() throws Exception {
		File base = pictures(A, B, C);
		String dir = base.getPath();
		// Forward from A finds B, and from B finds C. With the direction false and the last two
		// arguments swapped, C steps back to B. A name older than every picture steps forward to
		// A.
		assertEquals(B, ImageFileUtil.getFile(dir, A, true, 0, A, C));
		assertEquals(C, ImageFileUtil.getFile(dir, B, true, 0, A, C));
		assertEquals(B, ImageFileUtil.getFile(dir, C, false, 0, C, A));
		assertEquals(A, ImageFileUtil.getFile(dir, "2025/12/31/23/59/00000.jpg", true, 0, A, C));
	}

	@Test
	public void overTheQuotaTheOldestPicturesGo() throws Exception {
		File base = pictures(A, B, C);
		File quotaFile = new File(base, "quota.xml");
		Quota quota = QuotaOperator.newInstance(quotaFile);
		// 13 bytes holds two 6-byte pictures but not three.
		quota.setQuota(13);
		QuotaOperator.save(quota);
		QuotaOperator.release(quota);

		ImageFileUtil.updateQuotaFile(base.getPath(), A, 6);
		ImageFileUtil.updateQuotaFile(base.getPath(), B, 6);
		assertTrue(new File(base, A).exists());
		// Counting C brings the total to 18, which is over 13. The oldest picture, A, goes, the
		// size drops to 12, and B becomes the head.
		ImageFileUtil.updateQuotaFile(base.getPath(), C, 6);

		assertFalse(new File(base, A).exists());
		assertTrue(new File(base, B).exists());
		quota = QuotaOperator.load(quotaFile);
		QuotaOperator.release(quota);
		assertEquals(B, quota.getHead());
		assertEquals(C, quota.getTail());
		assertEquals(12, quota.getSize());

		// Counting C again goes over the quota once more, so B goes as well. The emptied minute
		// folder of A and B is removed, while the hour folder stays because it still holds C's
		// minute.
		ImageFileUtil.updateQuotaFile(base.getPath(), C, 6);
		assertFalse(new File(base, "2026/01/01/00/00").exists());
		assertTrue(new File(base, "2026/01/01/00").exists());
	}
}
