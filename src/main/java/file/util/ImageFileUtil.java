/*
 * Keeps a rolling store of image files under a base directory, within a size quota, in minute
 * directories shaped like yyyy/MM/dd/HH/mm/. updateQuotaFile loads the quota record and adds the
 * new image's size. While the store is over quota, it deletes the head file, prunes directories
 * left empty through deleteDir, and moves the head forward with getFile. getFile walks minute
 * directories with nextMinuteDir and NextFileNameFilter, kept between head and tail. Files that
 * still fail to delete after repeated attempts go to the shared unDeletedList through reserve.
 */
package file.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import quota.Quota;
import quota.QuotaOperator;

import xml.XMLException;

/**
 * 画像ファイル用の処理がまとめられています。
 */
public class ImageFileUtil {
	// ファイルを削除するのに空振りを許す回数
	private static final int MAX_TRY_DELETE_COUNT = 1000;
	// パスを表す文字
	private static final String PATH_CHAR = "/";
	
	/**
	* 2桁のゼロ埋めフォーマットを指定。
	*/
	private static DecimalFormat dform = new DecimalFormat("00");
	
/**
 * 現在のQuotaのheadとtailの間で、filePathNameとisNextに従って直近にあるファイルを取得します。
 * @param filePathName 探索起点
 * @param isNext 次を探すかどうか。前を探す場合もisNextで方向を指定します。
 * @param skipValue 飛ばす分数。0なら隣ファイル。
 * @param headFilePathName 探索範囲の先頭。
 * @param tailFilePathName 探索範囲の末尾。
 * @return String 見つからない場合はnull
 */
public static String getFile(
		String baseDir,
		String filePathName,
		boolean isNext,
		int skipValue,
		String headFilePathName,
		String tailFilePathName)
		throws IOException {

			if(headFilePathName.compareTo(tailFilePathName)>0){
				// 順序が逆転している場合head/tailを入れ替える。
				String temp=headFilePathName;
				headFilePathName=tailFilePathName;
				tailFilePathName=temp;
			}
			// The first 17 characters are the minute directory, including its trailing slash, such
			// as "2000/01/01/00/00/"; the rest is the file name inside it.
			String filePath= filePathName.substring(0,17);
			String fileName= filePathName.substring(17);
			if(skipValue!=0){
				//skipValueが与えられていれば分だけディレクトリをジャンプする。
				filePath= nextMinuteDir(filePath,skipValue);
			}
			// Set once the tail branch has turned the search around, so that a later fall below
			// head returns null and ends the loop instead of wrapping again.
			boolean notTailFiles=false;
			// Lists only names strictly after fileName (isNext) or strictly before it in the
			// starting directory; a missing directory gives null, which is handled like an empty
			// list.
			String[] list=new File(baseDir,filePath).list(new NextFileNameFilter(fileName,isNext));
			while(list==null || list.length<1){
				if((filePath+fileName).compareTo(headFilePathName)<0){
					// headより前を検索しようとした場合
					if(notTailFiles){
						// tail側から折り返して来た場合はnullを返す
						return null;
					}

					// headのディレクトリの先頭ファイルを返す
					list=new File(baseDir,headFilePathName.substring(0,17)).list();
					if(list!=null&&list.length>0){
						Arrays.sort(list);
						return (headFilePathName.substring(0,17)+list[0]);
					}
					// With a missing or empty head directory, the search moves one minute past
					// head; list is still null or empty, so the loop runs again.
					filePath= nextMinuteDir(headFilePathName.substring(0,17),1);
					continue;
				}
				if((filePath+fileName).compareTo(tailFilePathName)>0){
					// tailを超えて後方を検索しようとした場合逆回りでhead探し
					isNext=!isNext;
					list=new File(baseDir,tailFilePathName.substring(0,17)).list();
					if(list!=null&&list.length>0){
						Arrays.sort(list);
						return (tailFilePathName.substring(0,17)+list[list.length-1]);
					}
					// tailのディレクトリが無い場合は１分前へ
					filePath= nextMinuteDir(tailFilePathName.substring(0,17),-1);
					notTailFiles=true;
					continue;
				}
				// Neither bound is crossed, so the search steps one minute in the current
				// direction and takes that whole directory, because every file there lies beyond
				// the starting name.
				filePath= nextMinuteDir(filePath,isNext ? 1: -1);
				list=new File(baseDir,filePath).list();
			}
			// Names sort as strings, so the first entry is nearest going forward and the last is
			// nearest going backward.
			Arrays.sort(list);
			if(isNext){
				return (filePath+list[0]);
			}
			return (filePath+list[list.length-1]);
		}

/**
 * Parses the five numeric path parts into a Calendar and adds inc minutes, letting Calendar carry
 * into hour, day, month and year; for example, hour 23 minute 59 with inc 1 becomes hour 00 minute
 * 00 of the next day. Calendar months are 0-based, hence the -1 on input and +1 on output.
 */
public static String nextMinuteDir(String dirString,int inc){
	// dirStringは2000/01/01/00/00/形式を想定
	String[] dir=dirString.split(PATH_CHAR);
	Calendar calendar=Calendar.getInstance();
	calendar.set(Integer.parseInt(dir[0]),Integer.parseInt(dir[1])-1,Integer.parseInt(dir[2]),
		Integer.parseInt(dir[3]),Integer.parseInt(dir[4]));
	calendar.add(Calendar.MINUTE,inc);
	return (calendar.get(Calendar.YEAR)+PATH_CHAR
	+dform.format(calendar.get(Calendar.MONTH)+1)+PATH_CHAR
	+dform.format(calendar.get(Calendar.DATE))+PATH_CHAR
	+dform.format(calendar.get(Calendar.HOUR_OF_DAY))+PATH_CHAR
	+dform.format(calendar.get(Calendar.MINUTE))+PATH_CHAR);
}

/**
 * Takes the 17 characters before the last dot plus the extension, so "xYYYYMMDDhhmmNNNNN.jpg"
 * becomes "YYYY/MM/DD/hh/mm/NNNNN.jpg", with the same 17-character directory prefix that getFile
 * splits off; fewer than 17 characters before the dot makes substring throw.
 */
public static String formatDateFileName(String longFileName) {
	// 拡張子の17文字前からのyyyyMMddHHmm...形式をXMLのhead/tailで使える形式に変換
	int dotIndex=longFileName.lastIndexOf(".");
	String sub=longFileName.substring(dotIndex-17);
	return (sub.substring(0,4)
	+PATH_CHAR+sub.substring(4,6)
	+PATH_CHAR+sub.substring(6,8)
	+PATH_CHAR+sub.substring(8,10)
	+PATH_CHAR+sub.substring(10,12)
	+PATH_CHAR+sub.substring(12));
}

/**
 * 新しい画像ファイルのサイズをクォータに加え、クォータを越えていればheadから
 * ファイルを削除してheadを更新する。
 * @param storBaseDir String
 * @param newFileName 新しいファイル名。tailに設定される
 * @param imgSize long 新しい画像ファイルのサイズ
 * @throws XMLException
 * @throws InterruptedException
 * @throws IOException
 */
public static void updateQuotaFile(String storBaseDir, String newFileName, long imgSize) 
throws XMLException, InterruptedException, IOException {
	// クォータ設定ファイル読込
	System.out.println("dfsdsfd"+storBaseDir);
	Quota quota  = null;
	try{
		// quota.xml in storBaseDir holds size, quota, head and tail; once load succeeds, the
		// finally block releases the record whether or not saving succeeds.
		quota = QuotaOperator.load(new File(storBaseDir,"quota.xml"));
	
		long size= quota.getSize();
		long quotaSize= quota.getQuota();
		long deleteSize= 0;
		String start= quota.getHead();
		// Without a usable stored head, deletion starts from the new file itself.
		if(start== null||"0000/00/00/00/00/00000.jpg".equals(start)){
			start= newFileName;
		}
		// 新しく保存されたファイルのサイズを加えてSizeを補正
		size+= imgSize;
		
		// サイズが越えている分をheadから削除して行く。
		for(;quotaSize<size;size= (size-deleteSize)<0? 0: (size-deleteSize)){
			// The length is read before deleting, because a deleted file reports 0; the for-update
			// then subtracts it from size, clamping at 0.
			File deletedFile= new File(storBaseDir, start);
			deleteSize= deletedFile.length();
			// deleteFile returns 1 when the file remains, and deleteDir discounts it when deciding
			// whether the minute directory is empty.
			deleteDir(storBaseDir,start,deleteFile(deletedFile),17);
			// Moves to the next name after the deleted one between the stored head and tail; the
			// filter compares names only, so the deleted file need not exist.
			start= getFile(storBaseDir, start, true, 0,quota.getHead(),quota.getTail());
		}
		
		// クォータ情報を更新して保存する。
		quota.setQuota( quotaSize);
		quota.setHead( start);
		quota.setSize( size);
		// The new file becomes the tail, and save runs before release in finally.
		quota.setTail( newFileName);
		QuotaOperator.save(quota);
	}finally{
		if(quota!=null){
			QuotaOperator.release(quota);
		}
	}
}
/**
 * デリートに成功するまで多数回デリートを繰り返す。
 * 最終的に削除できなかったファイルはreserveに回す。
 * @param f File
 * @return int 最終的に削除に失敗した場合1
 * @throws InterruptedException
 */
public static int deleteFile(File f) throws InterruptedException{
	// Because of the post-increment check, reserve happens at about the 1002nd failed delete,
	// after roughly 100 seconds of 100 ms sleeps; a first-try success returns 0 at once.
	int waitCount=0;
	while(!f.delete()){
		// 1000回削除を試して失敗の場合は今回は諦める。
		if(waitCount++>MAX_TRY_DELETE_COUNT){
			reserve(f);
			return 1;
		}
		// 0.1秒間隔で待つ
		Thread.sleep(100);
	}
	return 0;
}

/**
 * dirから親ディレクトリを割り出し、何も無くなったら消していく。
 * @param baseDir
 * @param dir 削除したファイルのパス
 * @param notDeleted 直前に削除できなかった数
 * @param next パスを切り出す長さ。3ずつ短くして上位のディレクトリへ進む
 */
public static void deleteDir(String baseDir, String dir,int notDeleted, int next) throws InterruptedException{
	// Prefix lengths 17, 14, 11, 8 and 5 select the minute, hour, day, month and year directories;
	// the next step, 2, stops the recursion.
	if(next<5) return;
	File f= new File(baseDir,dir.substring(0, next));
	int dirNotDeleted=0;
	String[] n= f.list();
	// Entries that could not be deleted are subtracted, so a directory holding only them counts as
	// empty; a missing directory also goes on to deleteFile.
	if(n==null||n.length-notDeleted<1){
		// 何も無くなったらそのdirをデリートしてさらに上へ
		dirNotDeleted= deleteFile(f);
		deleteDir(baseDir, dir,dirNotDeleted, next-3);
	}
}

/**
 * Shared synchronized list of files whose deletion failed, newest first.
 */
public static List unDeletedList= Collections.synchronizedList(new LinkedList());
/**
 * 削除に失敗したファイルを終了時削除に登録し、リストで保持して後で再度削除を試みる。
 * @param f File
 */
public static void reserve(File f){
	f.deleteOnExit();
	unDeletedList.add( 0, f);
	// Past ten entries, the oldest is retried once; if it still fails it goes back to the front,
	// so the list holds at most eleven.
	if(unDeletedList.size()>10){
		File ff= (File) unDeletedList.remove(unDeletedList.size()-1);
		if(!ff.delete()){
			unDeletedList.add(0, ff);
		}
	}
}
}
