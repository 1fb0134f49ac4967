/*
 * Accepts names strictly after or strictly before a given name by String.compareTo, so a name
 * equal to the given one is rejected in both directions.
 */
package file.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * isNextがtrueならfileNameより後の名前、falseなら前の名前を受け付けます。
 */
public class NextFileNameFilter implements FilenameFilter {
	private String fileName;
	private boolean isNext;

	public NextFileNameFilter() {
		super();
	}
	public NextFileNameFilter(String fileName,boolean isNext) {
		super();
		this.fileName=fileName;
		this.isNext=isNext;
	}
	public NextFileNameFilter(String fileName,int step) {
		super();
		this.fileName=fileName;
		// A step of 0 counts as forward.
		this.isNext=step>=0;
	}

public boolean accept(File dir, String name) {
	if(isNext){
		if(name.compareTo(fileName)>0){
			return true;
		}
		return false;
	}
	if(name.compareTo(fileName)<0){
		return true;
	}
	return false;
}
}
