/*
 * Lists the available issues and opens a downloaded issue's PDF in PdfViewer. onCreate stores the
 * component path in Constants, shows a wait dialog and runs component setup on a worker thread.
 * When that thread finishes, a message to handlerFirstLoad builds the list adapter on the UI
 * thread, wires row clicks and hides the dialog. Tapping an issue that has no PDF triggers its
 * download button instead.
 */
package jReader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import iNews.PoppedActivity;

import jReader.bll.Constants;
import jReader.issue.JRIssue;
import jReader.issue.JRManager;

import java.io.File;

import zalnorix.cpha.activity.R;

public class JReaderActivity extends PoppedActivity{
	Context mContext;
	private ListView list;
	/**
	 * The Handler is built while the activity is constructed on the main thread, so it handles
	 * messages there and can touch views the worker thread must not.
	 */
	public Handler handlerFirstLoad = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	
        	// Issues are read only here, after initjReaderComponentInformation has finished on the
        	// worker thread.
        	list.setAdapter(new JRListAdapter(JRManager.getAvalibleIssues(), mContext));
        	list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    			{
    				@Override
    				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    						long arg3) {
    					// The row tag is the JRIssue that JRListAdapter set.
    					JRIssue issue = (JRIssue) arg1.getTag();
    					String pathToPDF = Constants.getPDFFolder().getAbsolutePath() + "/" +issue.getUniqueid();
    					File pdf = new File(pathToPDF+"/document.pdf");
    	    			// Only existence is checked here; zero-length files are dealt with in the
    	    			// adapter's getView.
    	    			if(pdf.exists()){
    						Intent intent = new Intent(mContext, PdfViewer.class);
						intent.putExtra("jReaderComponentPath",pathToPDF);
						intent.putExtra("pageNodesPath",issue.getPathToProperty());

						startActivityForResult(intent, 1);
						}
    	    			else{
    	    				ImageView dButton = (ImageView) arg1.findViewById(R.id.downloadButton);
    	    				// A row click on an issue with no PDF goes to the download button's
    	    				// own click handler.
    	    				dButton.performClick();
    	    			}
    				}
    			});
        	dialogWait.hide();
            return false;
        }
    });
	ProgressDialog dialogWait;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jreader_listview_layout);
		

		// Precondition: the intent must carry extras with "componentPath"; if getExtras returned
		// null, this line would throw.
		Constants.componentPath = this.getIntent().getExtras().getString("componentPath");
        Log.i("Constants.componentPath", Constants.componentPath);
        list = (ListView) findViewById(R.id.list);
        
        mContext = this;
        
        this.setTitle("jReader");
        
        
        
        dialogWait = new ProgressDialog(this);
        dialogWait.setMessage("Please wait");
        dialogWait.show();
        // Folders are created on the UI thread before the worker thread starts.
        Constants.createFolders();
        
        
        
        new Thread(new Runnable() {
        	
            public void run() {	
            	Constants.initjReaderComponentInformation();
            	handlerFirstLoad.sendEmptyMessage(0);
            }
        }).start();
        
        findViewById(R.id.ImageButton01_jReaderLib).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View ar0) {
				// A count of one closes only this screen.
				JReaderActivity.this.popSomeActivity(1);
			}
		});
        
        
	}
	
	public void update() {
		// Redraws the rows, so JRListAdapter.getView checks each PDF again and updates the
		// download buttons.
		list.invalidateViews();
	}
	
	
	
	public void onBackPressed() {
	    
	    super.onBackPressed();
		
	}
	
	
}
