/*
 * Command-line tool that rebuilds quota.xml from the files on disk. It loads the record, zeroes
 * its size, and walks a six-level directory tree twice: first to find the head path and total
 * size, then to find the tail path. It prints the result and saves it, and a finally block
 * releases the load's lock.
 */
package quota;

import file.util.FileNameComparator;
import file.util.QuotaFileExcludeFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import xml.XMLException;

public class QuotaCheck
{
	/** パス区切り文字・スラッシュ */
	private static final String PATH_CHAR = "/";
	
	public static void main(String[] args)
	{
		try
		{
			String dir = null;
			
			// The base directory comes from the first argument, or else from one line read from
			// standard input.
			if(args != null && args.length >=1)
			{
				dir = args[0];
			}else{
				System.out.println("Please Input BaseDir");
				BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
				dir = reader.readLine();
			}

			if(!new File(dir).exists()){
				System.out.println("Not Found Directory : " + dir);
				System.exit(-1);
			}
			
			// The quota file must already exist, because QuotaOperator.load would otherwise create
			// a default record instead of correcting one.
			if(!new File(dir,QuotaOperator.FILE_NAME).exists()){
				System.out.println("Not Found Quota File");
				System.exit(-1);
			}
			
			QuotaCheck.correction(dir);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void correction(String baseDirName) throws XMLException
	{
		Quota quota = null;
		try {
			File quotaXMLFile = new File(baseDirName,QuotaOperator.FILE_NAME);
			
			quota = QuotaOperator.load(quotaXMLFile);
			
			// Size is reset so that the scan's total replaces the stored value instead of adding
			// to it.
			quota.setSize(0);
			
			File baseDir = new File(baseDirName);
			
			// The inner pass (isStart true) sets head and sums every leaf's length. The outer pass
			// only sets tail and returns at the first leaf it meets, adding nothing. With no
			// leaves, head and tail keep their loaded values and size stays 0.
			quota = putQuotaData(putQuotaData(quota,baseDir,true),baseDir,false);
			
			System.out.println("HEAD  : " + quota.getHead());
			System.out.println("TAIL  : " + quota.getTail());
			System.out.println("QUOTA : " + quota.getQuota());
			System.out.println("SIZE  : " + quota.getSize());
			
			QuotaOperator.save(quota);
			
		} finally{
			if(quota != null){
				QuotaOperator.release(quota);
			}
		}
	}
	
	/**
	 * Shared across calls, and used only to number the printed trace lines.
	 */
	private static int count = 0;
	/**
	 * 年/月/日/時/分/秒の階層を走査し、先頭または末尾のパスとサイズを設定する
	 * @param quotaFile 設定先のQuota
	 * @param baseDir 基底ディレクトリ
	 * @param isStart trueなら先頭を、falseなら末尾を求める
	 * @return 設定後のQuota
	 */
	public static Quota putQuotaData(Quota quotaFile,File baseDir,boolean isStart)
	{
		boolean isFirst = true;
		FileNameComparator comparator = new FileNameComparator(isStart);		
		// Only the top level is filtered. A plain file above the sixth level gives null from
		// listFiles and is skipped.
		File[] yearList = baseDir.listFiles(new QuotaFileExcludeFilter());
		//年でソート
		if(yearList != null) Arrays.sort(yearList, comparator);		
		for(int y=0;yearList != null && y < yearList.length;y++)
		{
			File[] monthList = yearList[y].listFiles();
			//月でソート
			if(monthList != null) Arrays.sort(monthList,comparator);
			for(int m=0;monthList != null && m < monthList.length;m++)
			{
				File[] dayList = monthList[m].listFiles();
				//日でソート
				if(dayList != null) Arrays.sort(dayList,comparator);
				for(int d=0;dayList != null && d < dayList.length;d++)
				{
				
					File[] hourList = dayList[d].listFiles();
					//時でソート
					if(hourList != null) Arrays.sort(hourList,comparator);
					for(int h=0;hourList != null && h < hourList.length;h++)
					{

						File[] minList = hourList[h].listFiles();
						//分でソート
						if(minList != null) Arrays.sort(minList, comparator);
						for(int min=0;minList != null && min < minList.length;min++)
						{

							File[] secList = minList[min].listFiles();
							//秒でソート
							if(secList != null) Arrays.sort(secList, comparator);
							for(int sec=0;secList != null && sec < secList.length;sec++)
							{
							    // With isStart true, only the first leaf sets head, e.g.
							    // y/m/d/h/n/f.jpg. Every leaf in that pass then falls through to
							    // the size addition.
							    if(isFirst && isStart){
									quotaFile.setHead(yearList[y].getName() + PATH_CHAR +
											monthList[m].getName() + PATH_CHAR + 
											dayList[d].getName() + PATH_CHAR + 
											hourList[h].getName() + PATH_CHAR +  
											minList[min].getName() + PATH_CHAR +  
											secList[sec].getName());    		
									isFirst = false;
								}else if(!isStart){
									quotaFile.setTail(yearList[y].getName() + PATH_CHAR +
											monthList[m].getName() + PATH_CHAR + 
											dayList[d].getName() + PATH_CHAR +
											hourList[h].getName() + PATH_CHAR + 
											minList[min].getName() + PATH_CHAR + 
											secList[sec].getName());
									return quotaFile;
								}
							    
							    quotaFile.addSize(secList[sec].length());
							    System.out.println((count++) + ":" + secList[sec].length() + secList[sec].getPath());
							}
						}
					}
				}
			}			
		}
		return quotaFile;
	}
}
