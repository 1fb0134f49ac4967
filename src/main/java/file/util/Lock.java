/*
 * Obtains whole-file locks through NIO channels: exclusive locks on a read-write RandomAccessFile
 * channel and shared locks on a FileInputStream channel. tryLock polls every SLEEP_TIME_MILLIS and
 * gives up with an IOException, while lock blocks until the lock is granted. Each returned
 * FileLock carries its open channel, so callers pass it to release, which releases the lock and
 * closes that channel.
 */
package file.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * ロックをつかさどります。
 */
public class Lock {
	// 最大試行回数。SLEEP_TIME_MILLIS間隔で試行する。
	protected static final int MAX_TRY_LOCK_COUNT=1000;
	protected static final int SLEEP_TIME_MILLIS=100;

public Lock() {
	super();
}

public static FileLock tryLock(File file,boolean shared)throws IOException,InterruptedException{
return shared? tryLockShared(file): tryLock(file);
}
public static FileLock lock(File file,boolean shared)throws IOException{
	return shared? lockShared(file): lock(file);
}
protected static FileLock tryLock(File file)throws IOException,InterruptedException{
	// Mode "rw" creates the file if it is absent, and an exclusive lock needs a writable channel.
	RandomAccessFile raf = new RandomAccessFile(file, "rw");
	FileChannel channel= raf.getChannel();
	FileLock lock=null;
	int tryCount=0;
    while(lock==null){
        // The sleep comes before each attempt, so even an uncontended lock takes at least 100 ms.
        Thread.sleep(SLEEP_TIME_MILLIS);
		try {
			lock=channel.tryLock(0L,Long.MAX_VALUE,false);
		} catch (OverlappingFileLockException e) {
			// 同じJVMの別スレッドが保持するロックも未取得として再試行する。
		}
        // The post-increment lets about 1002 attempts run, roughly 100 seconds, before the channel
        // is closed and the wait gives up.
        if(tryCount++>MAX_TRY_LOCK_COUNT){
			channel.close();
			throw new IOException("Lock of "+ file.getName()+" has not acquired.");
        }
	}
    return lock;
}
protected static FileLock tryLockShared(File file)throws IOException,InterruptedException{
	// A shared lock needs a readable channel, and the file must already exist.
	FileInputStream in = new FileInputStream(file);
	FileChannel channel= in.getChannel();
	FileLock lock=null;
	int tryCount=0;
    while(lock==null){
        Thread.sleep(SLEEP_TIME_MILLIS);
		try {
			lock=channel.tryLock(0L,Long.MAX_VALUE,true);
		} catch (OverlappingFileLockException e) {
			// 同じJVMの別スレッドが保持するロックも未取得として再試行する。
		}
        if(tryCount++>MAX_TRY_LOCK_COUNT){
			channel.close();
			throw new IOException("Lock of "+ file.getName()+" has not acquired.");
        }
	}
    return lock;
}
protected static FileLock lock(File file)throws IOException{
	RandomAccessFile raf = new RandomAccessFile(file, "rw");
	FileChannel channel= raf.getChannel();
	try {
		// On failure the channel is closed here, because no FileLock will carry it to release.
		return channel.lock(0L,Long.MAX_VALUE,false);
	} catch (IOException | RuntimeException e) {
		channel.close();
		throw e;
	}
}
protected static FileLock lockShared(File file)throws IOException{
	FileInputStream in = new FileInputStream(file);
	FileChannel channel= in.getChannel();
	try {
		return channel.lock(0L,Long.MAX_VALUE,true);
	} catch (IOException | RuntimeException e) {
		channel.close();
		throw e;
	}
}

public static void release(FileLock lock){
	FileChannel channel=null;
	// A null or already invalid lock is skipped, and its channel is then left open.
	if(lock!=null&&lock.isValid()){
		try {
			channel=lock.channel();
			lock.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	if(channel!=null&&channel.isOpen()){
		try {
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
}
