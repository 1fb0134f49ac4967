/*
 * Serves one client per thread. It wraps the channel's socket streams in a buffered writer and
 * reader, gives the writer to a CameraCommandAcceptor, and sends it a synthetic _CONNECTED line.
 * It then passes along every line the client sends until end of stream. However the session ends,
 * the finally block closes the channel and the writer.
 */
package ftp.service.thread;

import ftp.acceptor.CameraCommandAcceptor;
import ftp.acceptor.CommandAcceptor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

import log.util.Log;

/**
 * 制御用接続スレッド
 */
public class CtrlConnection extends Thread {

	protected static Logger log = Log.getLogger("FTPServer");
	
	/** コマンドアクセプタ */
	protected CommandAcceptor acceptor = null;

	/** クライアントとの通信用ソケット */
	protected SocketChannel client;
	
	/**
	 * コンストラクタ
	 * @param client クライアントとの通信用ソケット
	 */
	public CtrlConnection(SocketChannel client)
	{
		this.client = client;
	}

	/**
	 * 制御用接続を行う
	 */
	public void run()
	{
		BufferedWriter serverCommand = null;
		BufferedReader clientCommand = null;
		
		try
		{
			log.log(Level.INFO,new StringBuffer("Client connected.").append(
					client.socket().toString()).toString());
			
			serverCommand = new BufferedWriter(
					new OutputStreamWriter(client.socket().getOutputStream())
					);
			clientCommand = new BufferedReader(
					new InputStreamReader(client.socket().getInputStream())
					);
			
			// The writer is set before the first accept call, so it is already in place when the
			// synthetic _CONNECTED line and each later line are handled.
			this.acceptor = new CameraCommandAcceptor();
			this.acceptor.setServerCommand(serverCommand);
			this.acceptor.accept("_CONNECTED");			
			
			String line = null;
			// readLine returns null once the client closes its side, which ends the loop normally.
			// Each line reaches the acceptor without its line terminator.
			while((line = clientCommand.readLine()) != null){
				log.log(Level.INFO,line);
				this.acceptor.accept(line);
			}
			
			log.log(Level.INFO,
					new StringBuffer("Client is closed.")
					.append(this.client.socket().toString()).toString());
		}catch(Exception e){
			e.printStackTrace();
			log.log(Level.WARNING,e.getMessage());			
		}finally{
			/** 制御コネクションクローズ(オープンしたほうがクローズ) */
			try {
				this.client.close();				
			} catch (IOException e) {
				e.printStackTrace();
			}
			/** ファイル出力ストリームクローズ(オープンしたほうがクローズ) */
			try {
				// The writer is still null if setting up the streams failed, hence the check.
				if (serverCommand != null) serverCommand.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
