/*
 * Copies a child process's standard output to the caller's Writer on its own thread, one line at a
 * time, until the stream ends.
 */
package ftp.syscmd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import log.util.Log;

/**
 * プロセスの標準出力を1行ずつCRLF付きでWriterへ書き出すスレッド。
 */
public class ReadStanderdStream extends Thread
{
	protected static Logger log = Log.getLogger("FTPServer");

	private Process process;

	private Writer out;

	public ReadStanderdStream(Process process, Writer out)
	{
		this.process = process;
		this.out = out;
	}

	public void run()
	{
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(this.process.getInputStream()));
			String line = null;
			while((line = reader.readLine()) != null){
				// readLine strips each line's separator, so every line is written with CRLF
				// whatever the child used.
				this.out.write(line + "\r\n");
			}
			// The flush happens only once, after end of stream. On an IOException nothing is
			// flushed, and the Writer is never closed here.
			this.out.flush();
		} catch (IOException e) {
			log.log(Level.WARNING, e.getMessage());
		}
	}
}
