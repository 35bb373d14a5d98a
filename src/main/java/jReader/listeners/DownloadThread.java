package jReader.listeners;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import jReader.bll.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread implements Runnable {

	private Handler handler;
	private String uid;
	private Context c;
	
	public DownloadThread(final Handler handler, String uid, Context c){
		this.handler = handler;
		this.uid = uid;
		this.c = c;
	}
	
	/**
	 * Puts the issue id in place of "<uid>". Returns null if the result is not a valid URL.
	 */
	private URL getUrlToDownload(){
		URL url = null;
		try {
			url =  new URL(Constants.BASE_URL_TO_DOWNLOAD.replace("<uid>", uid));
		} catch (MalformedURLException e) {
		}
		return url;
	}
	
	public void run() {
		// check if we have connection.
		if(!isOnline(c)){
			sendMessageError("No internet connection");
			return;
		}
		// Preparing for downloading
		prepareToDownload();
		try {
			// New connection
			HttpURLConnection connection  = (HttpURLConnection)getUrlToDownload().openConnection();
			// BufferedInputStream for read from connection
			BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
			// Open fileOutputStream for save pdf
			FileOutputStream fos = new FileOutputStream(new File(Constants.getPDFFolder().getPath()+"/"+uid+"/document.pdf"));
			//Getting size of pdf
			int size = connection.getContentLength();
			// send size to progressDialog in mainActivity for making right progress
			sendInt(0, size);
			//Buffer
			byte[] b = new byte[1024];
			// information of downloading
			float onePersent = size/100.0f;
			float downloadPersent = onePersent;
			int downloaded = 0;
			//Download the file
			while(true){
				// read from bis (connection)
				int n = bis.read(b, 0, 1024);
				// quit if we read all bytes
				if(n < 0){
					break;
				}
				// write to file. 
				fos.write(b, 0, n);
				downloaded += n;
				// send to Progress dialog information about percentage progress (1 - percentage flag)
				if(downloadPersent < downloaded){
					sendInt(1, downloaded);
					downloadPersent += onePersent;
				}
			}
			bis.close(); 
			fos.close();
			connection.disconnect();
			sendMessageSuccess("No space on SD card");
		} catch (IOException e) {
			sendMessageError("There were some problems");
			e.printStackTrace();
		}
	}

	private void sendMessageSuccess(String value){
		Message msg = new Message();
		// 100 - success flag
		msg.arg1 = 100;
		msg.obj = value;
		handler.sendMessage(msg);
	}
	
	private void sendInt(int arg1, int value){
		Message msg = new Message();
		msg.arg1 = arg1;
		msg.obj = value;
		handler.sendMessage(msg);
	} 
	
	private void sendMessageError(String value){
		Message msg = new Message();
		// 404 - error  flag
		msg.arg1 = 404;
		msg.obj = value;
		handler.sendMessage(msg);
	}
	
	/**
	 * Creates the issue folder and removes any earlier document.pdf in it.
	 */
	private void prepareToDownload(){
		File root = new File(Constants.getPDFFolder().getPath()+"/"+uid +"/");
		root.mkdirs();
		new File(root.getPath()+"/document.pdf").delete();
	}
	
	private static boolean isOnline(Context c) {
	    ConnectivityManager cm =
	        (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // There is no active network when this is null.
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    if (ni == null) { 
	      return false;
	    }
	    return ni.isConnectedOrConnecting();
	  }
}
