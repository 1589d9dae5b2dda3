/*
 * Downloads a URL to a file on its own thread and reports to a Handler. Each chunk read sends a
 * DOWN_UPDATE message with the percentage in arg1, and completion sends DOWN_OVER with the File in
 * obj. A failure deletes the partial file and sends DOWN_OVER with no file. interrupt() also
 * disconnects the open connection, so a blocked read can end.
 */
package com.rennero.ipcam.android.httputil;

import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *下载多线程
 */
public class DownLoad extends Thread {

	private File downfile;
	private int apkCurrentDownload;
	private int progress;
	private String link;
	private Handler handler;
	private int apkLength;
	private int DOWN_OVER;
	private int DOWN_UPDATE;
	private volatile HttpURLConnection downApkConn;// 打开的链接

	public String path ;
	/**
	 * The caller picks both message codes, and the handler tells them apart only by what.
	 */
	public DownLoad(String link,String path,Handler handler, int DOWN_UPDATE,int DOWN_OVER){
		this.path = path;
		this.handler = handler;
		this.DOWN_OVER = DOWN_OVER; 
		this.DOWN_UPDATE = DOWN_UPDATE;
		this.link =link;
	}
	@Override
	public void run() {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			downfile = new File(path);
			if (downfile.exists()) {
				downfile.delete();
				downfile = new File(path);
			}
			URL url = new URL(link);
			downApkConn = (HttpURLConnection) url.openConnection();
			downApkConn.connect();
			// getContentLength returns -1 when the server sends no length, so progress stays 0 and
			// DOWN_OVER is sent after the loop instead.
			apkLength = downApkConn.getContentLength();
			fos = new FileOutputStream(downfile);
			is = downApkConn.getInputStream();
			apkCurrentDownload = 0;
			byte[] buf = new byte[1024];
			int length;

			while ((length = is.read(buf)) != -1) {
				apkCurrentDownload += length;
				if (apkLength > 0) {
					// Example: 512000 of 1024000 bytes gives 50; the float cast avoids integer
					// division truncating to 0.
					progress = (int) (((float) apkCurrentDownload / apkLength) * 100);
				}
				Message msg = Message.obtain();
				msg.what = DOWN_UPDATE;
				msg.arg1 = progress;
				handler.sendMessage(msg);

				fos.write(buf, 0, length);

				// Stops once the advertised length is reached, so DOWN_OVER goes out before the
				// streams are closed.
				if (apkCurrentDownload == apkLength) {
					Message msg1 = Message.obtain();
					msg1.what = DOWN_OVER;
					msg1.obj = downfile;
					handler.sendMessage(msg1);
					break;
				}

			}
			fos.close();
			is.close();
			if (apkLength <= 0) {
				Message msg1 = Message.obtain();
				msg1.what = DOWN_OVER;
				msg1.obj = downfile;
				handler.sendMessage(msg1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download ends too: its partial file goes and DOWN_OVER carries no file.
			if (downfile != null) {
				downfile.delete();
			}
			handler.sendEmptyMessage(DOWN_OVER);
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
		}

	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public void interrupt() {
		super.interrupt();
		// Runs the disconnect on a fresh thread, keeping it off the caller's thread.
		new Thread() {
			public void run() {
				super.run();
				// the connection may not be open yet
				HttpURLConnection conn = downApkConn;
				if (conn != null) {
					conn.disconnect();
				}
			}
		}.start();
	}
}
