/*
 * Drains a child process's error stream on its own thread and logs each line as a warning until
 * the stream ends. A read failure is logged the same way and ends the thread.
 */
package ftp.syscmd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import log.util.Log;

/**
 * プロセスの標準エラー出力を読み切り、ログへ出力するスレッド。
 */
public class ReadErrorStream extends Thread
{
	protected static Logger log = Log.getLogger("FTPServer");

	private Process process;

	public ReadErrorStream(Process process)
	{
		this.process = process;
	}

	public void run()
	{
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(this.process.getErrorStream()));
			String line = null;
			// Reading to end of stream keeps the child from blocking on a full error pipe.
			while((line = reader.readLine()) != null){
				log.log(Level.WARNING, line);
			}
		} catch (IOException e) {
			log.log(Level.WARNING, e.getMessage());
		}
	}
}
