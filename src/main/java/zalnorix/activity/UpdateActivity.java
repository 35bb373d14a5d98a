/*
 * Drives checking for and installing updates, coordinating through static flags and shared fields
 * on UpdateMenager: the check and updating start/finish flags, currentUpdater, currentUpdatesPhase
 * and listAdapler. A button press first checks the connection, may then offer login and
 * authentication, and finally reaches OnCheckUpratesClick, which starts a thread running
 * DownloadNotificationCenter.InstallProducts with a new Updater. A later press after the check has
 * finished sets runInstall, and a press during an install cancels it. Background work reports back
 * through the Handler fields, and most of them redraw through setCurrentViews, which maps the flag
 * combination to the button text, spinner, dialogs and list.
 */
package zalnorix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.ActionItems.DownloadAction;
import zalnorix.bll.netUpdate.DownloadNotificationCenter;
import zalnorix.bll.netUpdate.UpdateMenager;
import zalnorix.bll.netUpdate.Updater;
import zalnorix.controls.UpdaterListAdapter;
import zalnorix.cpha.activity.R;

public class UpdateActivity extends BaseLancherListActivity {
	
	public UpdateActivity( ) {
		// currentClass is a field of the base class, set here to this activity's class.
		currentClass=UpdateActivity.class;
	}
	Context mContext=this;
	/**
	 * When true, the first time setCurrentViews finds the idle state it presses the check button
	 * itself; the "AutoUpdate" extra can switch this off.
	 */
	boolean autoUpdate=true;
	 ProgressDialog dialogprogressInternet = null;
	 ProgressDialog dialogCheckForUpdates = null;
	 ProgressDialog dialogCancelClick = null;
	 ProgressDialog authenticateDialog= null;
	 /**
	  * Given to the error-with-retry window; any message restarts the whole button flow from the
	  * connection check.
	  */
	 Handler  handlerRetryCheckUpdate = new Handler(){
		
			@Override
			public void handleMessage(Message msg) {
			
				ButtonCheckForUpdates_onClick(null);
			}
		};
		 
	 /**
	  * Receives the authentication result after hiding the loading dialog, and does nothing if the
	  * activity no longer runs. With arg1 1, obj is stored as the token and the check proceeds.
	  * With arg1 0, obj is a JSONObject whose error.details is shown with a retry. With a null
	  * obj, the check proceeds without a token.
	  */
	 Handler	 handlerCallCheckForUpdates=new Handler(){
				@Override
				public void handleMessage(Message msg) {
				if (ApplicationPDB.isActivityRunning(mContext)) {
					authenticateDialog.hide();
						if (msg.obj!=null) {
							if(msg.arg1 == 1){
								 AccountClass.getInstance().authen_token = msg.obj.toString();
								 if(isRunning())
								  OnCheckUpratesClick();
							}else if(msg.arg1 == 0 )
							{
								if(isRunning()){
								JSONObject obj = (JSONObject)msg.obj;
								try {
									CatalogContainer.showErrorWithRetryWindow(obj.getJSONObject("error").getString("details"), mContext, handlerRetryCheckUpdate);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								}
							}
						}
						else
						{
							OnCheckUpratesClick();
						}
				}
				}
			};
			
     /**
      * arg1 1 means a connection exists. With a stored token, or when accounts are not allowed,
      * the check starts at once. With accounts allowed and no token, it starts only if
      * UpdateMenager already counts pending updates; otherwise login is offered. Any other arg1
      * shows obj's text in a closable alert.
      */
     Handler  internetCheckHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				dialogprogressInternet.hide();	
				
				if(msg.arg1 == 1){
					
					if(AccountClass.getInstance().authen_token.length() > 0){
							OnCheckUpratesClick();
					}
					else if (ApplicationPDB.allowAccountInSystem) {
						int count = UpdateMenager.getInstance().getUpdateCount();
						if (count>0) {
							OnCheckUpratesClick();
						}else
							ApplicationPDB.showPruposeLoginDialog(mContext,proposeLoginHandler);
					}else {
						OnCheckUpratesClick();
					}
				}else{
				
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(msg.obj.toString());
					builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					            dialog.cancel();
					       }
					   });
					builder.show();
			}
			}
		};

	 /**
	  * Answer to the login offer: 1 opens authentication, which reports to
	  * handlerCallCheckForUpdates; -1 continues without login; other values do nothing.
	  */
	 private Handler proposeLoginHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == 1)
				   CatalogContainer.showAuthenticateWindow(mContext,
				   AccountClass.getInstance().email,handlerCallCheckForUpdates,authenticateDialog);
			else if (msg.arg1 == -1) {
				OnCheckUpratesClick();
			}
		}
	};

	/**
	 * Posted from the install thread and from setCurrentViews; the alert appears only while the
	 * activity is running.
	 */
	public Handler handlerShowNoUpdates=new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message arg0) {
			if (ApplicationPDB.isActivityRunning(mContext)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("No Updates");
				builder.setTitle("Updates search result");
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				       }
				   });
				builder.show();
			}
			return false;
		}
	});
	 
	
	 /**
	  * msg.obj is the DownloadItem whose row changes and msg.arg1 is the state turned into text;
	  * nothing happens while no adapter exists.
	  */
	 public Handler setTextDetailHandler = new Handler() 
		{
			public void handleMessage(android.os.Message msg)
			{
				DownloadItem actionItem=(DownloadItem)msg.obj;
				if (UpdateMenager.getInstance().listAdapler!=null)
				{
				UpdateMenager.getInstance().listAdapler.
				setTextOfListItemView(actionItem,UpdateMenager.getTextByState(msg.arg1));
				
				
				}
			}
		};
		
		
	public Handler checkForUpdatesHeandler =new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
		
			if (isRunning()) {
				setCurrentViews();
			}
			return false;
		}
	});
	/**
	 * Sets the UpdaterListAdapter carried in msg.obj on the activity registered in UpdateMenager,
	 * ignoring null adapters and screens that are no longer running.
	 */
	public Handler setListUpdatings =new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.obj!=null) {
				if (isRunning()) {
					UpdateMenager.getInstance().sampleActivityinstance.setListAdapter((UpdaterListAdapter)msg.obj);
				}
			}	
		}
	};
	/**
	 * Sent once cancel cleanup is done; it removes the list and drops the shared adapter.
	 */
	public Handler setISCanselHandler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			 if(isRunning()){
			UpdateMenager.getInstance().sampleActivityinstance.setListAdapter(null);
			UpdateMenager.getInstance().listAdapler= null;}
		}
	};
	/**
	 * arg1 0 with an Updater in obj cancels it and sets isCanselUpdate. If a phase is in progress,
	 * the phase is marked cancelled and its items are cleaned on a separate thread before the list
	 * is cleared; with no phase, the list is cleared at once. Any other arg1 means the install
	 * thread has ended: components are reloaded, the cancel dialog and spinner are hidden, and the
	 * views are redrawn.
	 */
	public Handler UpdatingHeandler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if (msg.arg1 == 0) {
				if (msg.obj!=null) {
					((Updater)msg.obj).cancel();
					UpdateMenager.isCanselUpdate = true;
					// The final local keeps the phase for the cleanup thread even after the
					// install thread sets currentUpdatesPhase to null.
					final ActionPhase phase = UpdateMenager.currentUpdatesPhase;
					if (phase!=null) {
					phase.setCancel();
					Thread treadCanselTread=new Thread(new Runnable() {
						public void run() {
						
							cleanInstalingUpdates(phase);
							setISCanselHandler.sendEmptyMessage(0);
						}
					}, "cleanInstalingUpdates");treadCanselTread.start();
					}
					else {
						setISCanselHandler.sendEmptyMessage(0);
					}
				}
			}
			else {
				ComponentList.getInstance(ApplicationPDB.mContext).LoadCompotents(ApplicationPDB.mContext);
				dialogCancelClick.hide();
				setProgressBarIndeterminateVisibility(false);
				UpdateMenager.getInstance().sampleActivityinstance.setCurrentViews();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
		// The window feature has to be requested before setContentView; a failure is only logged.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
		catch (Exception e) {
			Log.e("catch error",e.getMessage());
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_layout);
		Bundle b=getIntent().getExtras();
		if (b!=null) {
		   if (b.containsKey("AutoUpdate")) {
			 autoUpdate=b.getBoolean("AutoUpdate");
			}
		}
		if (UpdateMenager.getIsUpdatingFinish())
			UpdateMenager.setIsUpdatingFinish(false);
		// Unless a check has finished and an install has started, all four flags go back to idle.
		// Example: a check that finished with no install started is forgotten, and the screen
		// starts fresh.
		if (! UpdateMenager.getIsCheckForUpdatesFinish()
		|| !UpdateMenager.getIsUpdatingStart() ) {
			UpdateMenager.setIsCheckForUpdatesFinish(false);
			UpdateMenager.setIsCheckForUpdatesStart(false);
			UpdateMenager.setIsUpdatingFinish(false);
			UpdateMenager.setIsUpdatingStart(false);
		}
		// Registering this activity lets background code and handlers reach it.
		UpdateMenager.getInstance().sampleActivityinstance=this;
			dialogprogressInternet =new ProgressDialog(this);
			dialogprogressInternet.setCancelable(false);
			dialogprogressInternet.setMessage("Check for internet Connection");
			dialogCheckForUpdates=new ProgressDialog(this);
			dialogCheckForUpdates.setCancelable(true);
			dialogCheckForUpdates.setMessage("Checking for Updates...");
			dialogCancelClick = new ProgressDialog(this);
			dialogCancelClick.setCancelable(false);
			dialogCancelClick.setMessage("Canceling updates...");
			authenticateDialog=new ProgressDialog(this);
			authenticateDialog.setCancelable(true);
			authenticateDialog.setMessage("Loading...");
		// The dialogs must exist before this call, because setCurrentViews shows and hides them.
		setCurrentViews();
	}
	public void onBackPressed() {
		
		// The three progress dialogs are dismissed before the activity finishes.
		dialogCancelClick.dismiss();
		dialogCheckForUpdates.dismiss();
		dialogprogressInternet.dismiss();
		super.onBackPressed();	
	}
	protected  void onDestroy() {
		
		super.onDestroy();
		// The install thread checks sampleActivityinstance before posting, so clearing it stops
		// messages aimed at this destroyed screen.
		UpdateMenager.getInstance().sampleActivityinstance=null;
		UpdateMenager.getInstance().listAdapler=null;
	}
	protected  void onStop() {
		
		// Leaving the screen cancels a running check or a pending install through CanselUpdates;
		// an install already underway is left running. In every case the activity is finished.
		if (!( UpdateMenager.getIsCheckForUpdatesFinish()
		&& UpdateMenager.getIsUpdatingStart() )) {
			if (UpdateMenager.getInstance().currentUpdater!=null)
			CanselUpdates(UpdateMenager.getInstance().currentUpdater,true);
		}
		finish();
		super.onStop();
	}
	
	/**
	 * Also called with a null view by the retry handler and by auto-update. During an install it
	 * shows the cancel dialog and sends a cancel message; otherwise it starts the connection
	 * check.
	 */
	public void ButtonCheckForUpdates_onClick(View view) {
		if (! this.isFinishing()) {
		if (UpdateMenager.getIsCheckForUpdatesFinish()
				&& UpdateMenager.getIsUpdatingStart()) {
				dialogCancelClick.show();
				if (UpdateMenager.getInstance().currentUpdater!=null) {
					Message msg=new Message();
					msg.arg1= 0;
					msg.obj=UpdateMenager.getInstance().currentUpdater;
					UpdatingHeandler.sendMessage(msg);
				}
		}
		else {
			dialogprogressInternet.show();
			ApplicationPDB.IsEvalibleInterNetConnection(internetCheckHandler);
		}
		}
	}

	/**
	 * Acts on the flags. The idle state starts the check thread. Once the check has finished with
	 * no install started, it switches to install mode and sets runInstall on the Updater that
	 * thread created. Other flag combinations do nothing.
	 */
	public void OnCheckUpratesClick ()
	{
		if (! UpdateMenager.getIsCheckForUpdatesStart()
				&& ! UpdateMenager.getIsUpdatingStart()
				&& ! UpdateMenager.getIsCheckForUpdatesFinish()  ) {
			Button b = (Button)findViewById(R.id.ButtonCheckForUpdates);
			// The button is disabled so a second press cannot start another thread.
			b.setClickable(false);
			b.setText("Checking for Updates...");
			UpdateMenager.setIsCheckForUpdatesStart(true);
			// Clearing isCanselUpdate keeps an earlier cancel from marking this run as cancelled.
			UpdateMenager.isCanselUpdate = false;
			setProgressBarIndeterminateVisibility(true);
			dialogCheckForUpdates.show();

			new Thread(new Runnable() {
				public synchronized void run() {

					DownloadNotificationCenter nDownlodCenter = new DownloadNotificationCenter();
					UpdateMenager.getInstance().currentUpdater = new Updater();
					// This call blocks the thread for the whole check and install.
					nDownlodCenter.InstallProducts(UpdateMenager.getInstance().currentUpdater);
					// Runs after InstallProducts returns, whether it finished or was cancelled.
					// All phase state is reset, and UpdatingFinish is true only if components were
					// installed and the install was not cancelled.
					UpdateMenager.currentUpdatesPhase = null;
					UpdateMenager.getInstance().listAdapler = null;
					// "No Updates" is reported only when nothing was installed and an activity is
					// still registered.
					if (UpdateMenager.getInstance().sampleActivityinstance != null && ! UpdateMenager.getInstance().isIstaledComponents()) {
						handlerShowNoUpdates.sendEmptyMessage(0);
					}
					ApplicationPDB.applicationUpdateWasCall = true;
					UpdateMenager.setIsCheckForUpdatesStart(false);
					UpdateMenager.setIsUpdatingStart(false);
					UpdateMenager.setIsCheckForUpdatesFinish(false);
					if(UpdateMenager.getInstance().isIstaledComponents() && !UpdateMenager.isCanselUpdate)
						UpdateMenager.setIsUpdatingFinish(true);
					else UpdateMenager.setIsUpdatingFinish(false);
						UpdateMenager.installCountList = null;
					
					UpdateMenager.getInstance().setUpdateCount(0);
						UpdateMenager.getInstance().setUpdateSize(0);
					if (UpdateMenager.getInstance().sampleActivityinstance != null) {
						// arg1 1 tells UpdatingHeandler that the run has ended.
						Message msg = new Message();
						msg.arg1 = 1;
						UpdatingHeandler.sendMessage(msg);
					}
				}
			}, "InstallUpdates").start();

		} else if (UpdateMenager.getIsCheckForUpdatesFinish()  && !  UpdateMenager.getIsUpdatingStart()) {
			Button b = (Button)findViewById(R.id.ButtonCheckForUpdates);
			b.setText("Cancel Updates");
			UpdateMenager.setIsCheckForUpdatesFinish(true);
			UpdateMenager.setIsCheckForUpdatesStart(false);	
			setProgressBarIndeterminateVisibility(true);
			// With UpdatingStart true, setCurrentViews shows "Cancel Updates" and the next press
			// cancels.
			UpdateMenager.setIsUpdatingStart(true);
			UpdateMenager.getInstance().currentUpdater.runInstall = true;
		}
	}
	/**
	 * Cleans the cancelled phase's items; the check thread may clear currentUpdatesPhase meanwhile.
	 * Items whose ActionPhaseProccess is 7 or -1 are left alone. If
	 * one file fails, the rest of that item's files are skipped, but later items are still
	 * cleaned.
	 */
	public static void cleanInstalingUpdates(ActionPhase phase) {
   
		// Runs on the cleanup thread started by UpdatingHeandler, not on the main thread.
		for(DownloadItem item: phase.getDownloadActions())
	    { 
	        if(item.ActionPhaseProccess != 7 && item.ActionPhaseProccess != -1)
	        {
	            try
	            {
	                if(item.itemLicenes != null)
	                    ((DownloadAction)item.itemLicenes).getFile().removeComponent();
	                if(item.itemLicenesSignature != null)
	                    ((DownloadAction)item.itemLicenesSignature).getFile().removeComponent();
	                if(item.itemProduct != null)
	                    ((DownloadAction)item.itemProduct).getFile().removeComponent();
	            }
	            catch(Exception exe)
	            {
	            	if (exe.getMessage() != null) {
	            		Log.v("Error:", exe.getMessage());
					}else
						Log.v("Error:", "1111111111111111111111 Error");
					}
	        }
	    }
	}
	 /**
	  * Checking shows the spinner and a disabled button. A finished check offers "Install N
	  * Updates (size)", or with zero updates resets to idle and reports none. Installing shows
	  * "Cancel Updates" and binds the current phase. Idle clears the shared state and auto-checks
	  * once. Finished shows "Install complete" with the button disabled. Other flag combinations
	  * leave the screen unchanged.
	  */
	 public void setCurrentViews() {
		
		 if(UpdateMenager.getIsCheckForUpdatesStart()
				 && ! UpdateMenager.getIsCheckForUpdatesFinish())
		 	{
			 setProgressBarIndeterminateVisibility(true);
			 dialogCancelClick.hide();
			 dialogCheckForUpdates.show();
			 Button b = ( Button )findViewById(R.id.ButtonCheckForUpdates);
			 b.setText("Checking for Updates...");
			 b.setClickable(false);	 
		 	}
		 else if (UpdateMenager.getIsCheckForUpdatesFinish()
				 && ! UpdateMenager.getIsUpdatingStart()) {
			 setProgressBarIndeterminateVisibility(false);
			 dialogCheckForUpdates.hide();
			 dialogCancelClick.hide();
			 Button b=(Button)findViewById(R.id.ButtonCheckForUpdates);
			    b.setClickable(true);
			    if (UpdateMenager.getInstance().getUpdateCount()>0) {
			    	int count=UpdateMenager.getInstance().getUpdateCount();
			    	// Example: a count of 1 gives "Install 1 Update (" + size + ")", and a count
			    	// of 3 gives "Install 3 Updates (" + size + ")".
			    	b.setText("Install "+count+(count==1? " Update (" : " Updates (")+
			    			UpdateMenager.getInstance().getUpdateSize()+")");
				 	
				}
				else {
					
					b.setText("Check for Updates");
					// Zero updates found: every flag and count returns to idle before "No Updates"
					// is posted.
					UpdateMenager.setIsCheckForUpdatesStart(false);
					UpdateMenager.setIsUpdatingStart(false);
					UpdateMenager.setIsCheckForUpdatesFinish(false);
					UpdateMenager.setIsUpdatingFinish(false);
					UpdateMenager.getInstance().setUpdateCount(0);
					UpdateMenager.installCountList=null;
					UpdateMenager.getInstance().setUpdateSize(0);
					 handlerShowNoUpdates.sendEmptyMessage(0);
				} 
		 	}
			 else	if (UpdateMenager.getIsCheckForUpdatesFinish()  && UpdateMenager.getIsUpdatingStart()) {
			 			dialogCancelClick.hide();
						setProgressBarIndeterminateVisibility(true);
						Button b = ( Button )findViewById(R.id.ButtonCheckForUpdates);
						b.setText("Cancel Updates");
						b.setClickable(true);
						// The list is bound only while a phase exists.
						if (UpdateMenager.currentUpdatesPhase!=null) {
							UpdateMenager.getInstance().listAdapler = new UpdaterListAdapter(this, UpdateMenager.currentUpdatesPhase);
							setListAdapter(UpdateMenager.getInstance().listAdapler);
							
						}		 	
			 			}
			 		else	if (! UpdateMenager.getIsCheckForUpdatesStart() 
			 			&& ! UpdateMenager.getIsCheckForUpdatesFinish()  
			 			&& ! UpdateMenager.getIsUpdatingStart() 
			 			&& ! UpdateMenager.getIsUpdatingFinish() ) {
			 				setProgressBarIndeterminateVisibility(false);
			 				Button b = ( Button )findViewById(R.id.ButtonCheckForUpdates);
			 				b.setClickable(true);
			 				b.setText("Check for Updates");

							
							dialogCheckForUpdates.hide();
							dialogCancelClick.hide();
							UpdateMenager.getInstance().currentUpdater=null;
							UpdateMenager.getInstance().listAdapler = null;
							UpdateMenager.getInstance().setUpdateCount(0);
							UpdateMenager.getInstance().setUpdateSize(0);
							UpdateMenager.installCountList=null;
						 	setListAdapter(null);
						 	if(autoUpdate){
						 		ButtonCheckForUpdates_onClick(null);
						 		// Cleared after the first use, so auto-update runs at most once
						 		// per activity.
						 		autoUpdate=false;
						 	}
							
							
						}
			 		else	if (! UpdateMenager.getIsCheckForUpdatesStart() 
							 			&& ! UpdateMenager.getIsCheckForUpdatesFinish()  
							 			&& ! UpdateMenager.getIsUpdatingStart() 
							 			&& UpdateMenager.getIsUpdatingFinish() ) {
							 				setProgressBarIndeterminateVisibility(false);
							 				Button b = ( Button )findViewById(R.id.ButtonCheckForUpdates);
							 				b.setClickable(false);
							 				showAlertDialog("", "Updates Installed.");
							 				b.setText("Install complete");

											
											dialogCheckForUpdates.hide();
											dialogCancelClick.hide();
										
									}		
		
	 }
	 public void showAlertDialog(String title,String msg) {
		 // The dialog is skipped when the activity no longer runs.
		 if (ApplicationPDB.isActivityRunning(mContext)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(msg);
			builder.setTitle(title);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.dismiss();
			       }
			   });
			builder.show();
		 }
	}
	 /**
	  * Cancels the updater and any current phase, then detaches the activity from UpdateMenager so
	  * the install thread no longer posts to it.
	  */
	 public static void CanselUpdates(Updater updater,Boolean OnExit) {
			
			updater.cancel();
			if (UpdateMenager.currentUpdatesPhase != null)
			UpdateMenager.currentUpdatesPhase.setCancel();	 
			UpdateMenager.getInstance().sampleActivityinstance=null;
	 }
}
