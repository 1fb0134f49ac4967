/*
 * Mutable quota record holding the head and tail path strings, the limit, the running used size,
 * and the FileLock taken when the record was loaded, which QuotaOperator.release frees.
 */
package quota;

import java.nio.channels.FileLock;

public class Quota 
{
	private String head;

	private String tail;
	
	private long quota;
	
	private long size;
	
	private FileLock fileLock;

	public String getTail()
	{
		return this.tail;
	}

	public long getQuota()
	{
		return this.quota;
	}

	public long getSize()
	{
		return this.size;
	}

	public String getHead()
	{
		return head;
	}

	public void setTail(String tail)
	{
		this.tail = tail;
	}

	public void setQuota(long quota)
	{
		this.quota = quota;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public void setHead(String head)
	{
		this.head = head;
	}
	
	/**
	 * Used to total file lengths during a scan. The sum is not checked against the limit here.
	 */
	public void addSize(long size)
	{
		this.size += size;
	}

	public FileLock getFileLock()
	{
		return fileLock;
	}

	public void setFileLock(FileLock fileLock)
	{
		this.fileLock = fileLock;
	}
	
}
