/*
 * Orders File objects by File.compareTo on their paths, ascending when isASC is true, and
 * descending otherwise by swapping the operands.
 */
package file.util;

import java.io.File;
import java.util.Comparator;

/**
 * @see java.io.File#compareTo(java.io.File)を利用してパスを比較します。
 * isASCがtrueなら昇順、falseなら降順になります。
 */
public class FileNameComparator implements Comparator {
	private boolean isASC;
	
	public FileNameComparator(boolean isASC) {
		super();
		this.isASC = isASC;
	}

public int compare(Object o1, Object o2) {
	File f1=(File)o1;
	File f2=(File)o2;
	return isASC ? f1.compareTo(f2) : f2.compareTo(f1);
}
}
