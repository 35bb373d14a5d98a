/*
 * Drives a PDF download from a button. A click asks for confirmation, then starts a download
 * worker on its own thread and shows a progress dialog that the worker updates through the
 * handler. The handler reads a code from arg1 and a value from obj. On success the button is
 * hidden; on error the activity refreshes and an alert shows the message.
 */
package jReader.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import jReader.activity.JReaderActivity;
import jReader.bll.Constants;

import java.io.File;

public class DownloadButtonListener implements View.OnClickListener {

	private Context context;
	/**
	 * Kept from the last click so that the success case can hide it.
	 */
	View button;

	private ProgressDialog progressDialog;
	private DownloadThread downloadThread; 

	// Handler that handles messages with progress
	final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg){
			// Codes: 0 carries the total size, 1 the bytes read so far, 100 signals success, and
			// 404 carries error text.
			switch(msg.arg1){
				case 0: {
					progressDialog.setIndeterminate(false);
					progressDialog.setMax(Integer.parseInt(msg.obj.toString()));
				} 
				break;
				case 1: {
					progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
				} 
				break;
				case 100: {
					progressDialog.setProgress(progressDialog.getMax());
					progressDialog.dismiss();
					button.setVisibility(View.GONE);
				} 
				break;
				case 404: {
					progressDialog.dismiss();
					// The cast needs the button's context to be a JReaderActivity; any other
					// context throws ClassCastException here.
					JReaderActivity activity = (JReaderActivity)context;
					activity.update();
					AlertDialog.Builder  alert = new AlertDialog.Builder(context);  
					alert.setTitle("Error"); 
					alert.setMessage(msg.obj.toString()); 
					alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show(); 
				} 
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		// Getting parameters from TAG
		button = v;
		// The tag must be a Pair that carries the issue uid and its size in Kb.
		Pair pair = (Pair) v.getTag();
		int size = pair.getSize();
		final String uid = pair.getUid(); 

		// Create first window and then download
		context = v.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setMessage("Do you want to download PDF ("+size+" Kb)?")
		.setTitle("Downloading")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The dialog is assigned before the worker starts, so the handler always finds it
				// set.
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("Downloading...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				// Run new Thread
				downloadThread = new DownloadThread(handler, uid, context);
				new Thread(downloadThread, "DownloadThread").start();
				progressDialog.show();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				/* do nothing */
			}
		});
		builder.create().show(); 

		// Remove all old
		new Thread(new Runnable(){
			public void run() { 
				Constants.deleteFiles(new File(Constants.getPDFFolder().getAbsolutePath()+"/"+uid));
			}			
		}).start();
	}
}
