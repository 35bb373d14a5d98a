/*
 * Downloads one file from the server into a temporary file and installs it at the target named by
 * iphone-file, after first deciding whether the download is needed. ActionItem.perform calls
 * doPerform, which calls shouldPerform; that call also fixes what needsCompletionMessage returns,
 * so a completion report is sent only for downloads that were needed. Progress arrives through
 * fileActivity and httpRequestActivity, which copy counters from notifications into processed.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.NetupdateRequest;
import zalnorix.bll.netUpdate.UpdateEnvironment;
import zalnorix.bll.netUpdate.iPhoneFile;

public class DownloadAction  extends DataObjectActionItem{
	

	public   boolean isInsalled=false;
	public boolean isChanged;
	private boolean needsCompletionMessage=false;
	public ActionType actionType;
	private String  downloadFile;
	
	public enum ActionType {ActionTypeInstall,ActionTypeInstallOnce};
	
	/**
	 * The action and changed attributes must be present because equals is called on them. Any
	 * action other than install-once means a plain install, and a missing or empty size gives 0.
	 */
	public DownloadAction( Attributes attr) {
		super(attr,"download");
		
		String action = attr.getValue("action");
		String changed =  attr.getValue("changed");
		String sizeVal = attr.getValue("size");
		
		if (action.equals("install-once")) { actionType=ActionType.ActionTypeInstallOnce;}
		else  {actionType=ActionType.ActionTypeInstall;}
		if (changed.equals("yes")) isChanged=true;
		else isChanged=false;		
	
		if (sizeVal == null || sizeVal.isEmpty()) {size=0;} 
		else {  size = Integer.parseInt(sizeVal);	}
	}
	
	
	/**
	 * Zip installs count the unpacked size and others the download size, minus what already
	 * exists; e.g. zipSize 500 with 200 already present gives 300.
	 */
	public int SpaceDelta() {return  ((file.installStyle == iPhoneFile.tagFileInstallStyle.FileInstallStyleZip ? file.zipSize : size) - file.existingSize());}
	
	/**
	 * The download, the existing file and, for zip, the unpacked copy may all exist at once; e.g.
	 * size 100, existing 200 and zipSize 500 give 800.
	 */
	public int peakSpaceRequired()
																														{
																															int result = size + file.existingSize();
																															if (file.installStyle == iPhoneFile.tagFileInstallStyle.FileInstallStyleZip)
																															{
																																result += file.zipSize;
																															}
																															return result;
																														}
	
	public  boolean  isSpaceAvaliableForAction()
	{  
		return true;
	}
	
	
	
	/**
	 * True when the server marks the file changed, the action is install-once, or no file exists
	 * at the target path; file must already be set from iphone-file.
	 */
	public boolean  shouldPerform() {
		needsCompletionMessage =(isChanged || this.actionType ==  ActionType.ActionTypeInstallOnce || !  (new File(file.getPath())).exists() );
		return needsCompletionMessage;}
	
	public boolean  needsCompletionMessage()
	{return needsCompletionMessage;}
	
	
	public boolean  doPerform() {
		boolean result;

		if (!shouldPerform()) {result = true;}
		else if (!isSpaceAvaliableForAction() && !isDryRun) {
			addExecutionError(402);
			result = false;
		}
		else {
			  NotificationParam param= new   NotificationParam();
				param.obj=this;
				NUNotificationCenter.SendNotification(Notifications.NUNotificationDownloadActionStartingDownload,param);
				
			  if  (isDryRun) {result = true;}
			
			  else {
				  
				  
					// A cancel before the download starts counts as success and downloads nothing.
					if (isCansel) { result = true;}
					else {  this.state = ActionItemState.ActionItemStateDownloading;  String  ext ; 
						if (file.installStyle == iPhoneFile.tagFileInstallStyle.FileInstallStyleZip){ext = "zip";}
							else {ext = "dat";}
								
							NetupdateRequest  req = requestForAction("download",Notifications.NUNotificationDownloadRequest);
							downloadFile = UpdateEnvironment.getSharedUpdateEnvironment().temporaryFileWithExtension(ext);
							req.downloadFile(downloadFile);
							
							
							this.processed = 0;
							
							
							
							runNetupdateRequest(req); 
							
							if (req.getErrors().size() > 0)
							{
								addErrors( req.getErrors());
								result = false;
							}
							else {
								state = ActionItemState.ActionItemStateInstalling;
								
								param= new   NotificationParam();
								param.obj=this;
								param.userInfo= new  HashMap<String, Object>();
								param.userInfo.put("file", file);
								
								NUNotificationCenter.SendNotification( Notifications.NUNotificationDownloadActionStartingInstall,param);
								
								
								ArrayList<Exception> errors = new ArrayList<Exception>();
								
							result = file.installFileFromSource(downloadFile, this, errors);
								if (!result) {
									addErrors(errors);
									}
							}
							
						 
							// The temporary file is deleted only after a successful install, so it
							// stays on disk after a failure.
							if(result) new File(downloadFile).delete();
							
					
				}
				}
		}
			return result;
		
	}
	
	
	
	
	
				public void  fileActivity(NotificationParam note) {
						
						 
					 
					if ( Notifications.NUNotificationiPhoneFileUnzippedSomeData.equals(note.name) )
					{	
						// The count must be a String in userInfo; if it is absent or not numeric,
						// parseInt throws.
						this.processed =  Integer.parseInt ((String)note.userInfo.get( "totalUnzipped"));
					}}
				
				
				public void  httpRequestActivity (NotificationParam note)
				{	
					if (Notifications.NUNotificationNetupdateRequestDataReceived.equals(note.name)) {
				
						this.processed = 
							Integer.parseInt ((String)note.userInfo.get("totalDataReceived"));

					}}

}
