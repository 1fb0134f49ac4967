/*
 * Accepts every name except exactly "quota.xml", the quota record, compared case-sensitively.
 */
package file.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * quota.xml以外のファイルを受け付けます。
 */
public class QuotaFileExcludeFilter implements FilenameFilter {

public QuotaFileExcludeFilter() {
	super();
}

public boolean accept(File dir, String fileName) {
	return !fileName.equals("quota.xml");
}
}
