/*
 * Runs an external command, then blocks until both threads started on the process have finished:
 * the stdout reader, which is given the writer, and the stderr reader.
 */
package ftp.syscmd;

import java.io.IOException;
import java.io.Writer;

/**
 * システムコマンドを利用するクラス
 *
 */
public class SystemCommand
{

	private String[] cmd;

	private Writer out;
	
	public SystemCommand(String[] cmd, Writer out)
	{
		this.cmd = cmd;
		this.out = out;
	}

	public void start() throws InterruptedException,IOException
	{
		Process process = Runtime.getRuntime().exec(this.cmd);
		ReadStanderdStream std = new ReadStanderdStream(process, this.out);
		ReadErrorStream err = new ReadErrorStream(process);
		
		std.start();
		err.start();
		
		std.join();
		err.join();
	}
}
