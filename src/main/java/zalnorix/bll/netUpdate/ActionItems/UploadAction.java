/*
 * Uploads one local file as an action item, refusing directories and treating a missing file
 * according to missing-is-error. doPerform sets size from the file length, builds and runs an
 * upload request, maps request errors to code 604 and can delete the file afterwards, while
 * httpProgress copies the request's running byte count into processed.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.io.File;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.NetupdateRequest;

public class UploadAction extends DataObjectActionItem {
	
	public boolean deleteAfterUpload;
	public boolean missingIsError;

	public UploadAction(Attributes attr)
	{
		super(attr, "upload");

		// delete matches only the literal true, while missing-is-error matches only yes.
		deleteAfterUpload = "true".equals(attr.getValue("delete"));
	    missingIsError = "yes".equals(attr.getValue("missing-is-error"));
	}
	
	public void  httpProgress(NotificationParam note)
	{
	    if ( Notifications.NUNotificationNetupdateRequestDataSent.equals(note.name))
	    {
			NetupdateRequest req = (NetupdateRequest) note.obj;
	        processed = req.getTotalDataSent();
	    }
	}	
	
	@Override
	public boolean doPerform()  {
	    boolean didSucceed = false;			
		if (isDryRun) {
			didSucceed = true;
		} else {
			didSucceed = false;
			boolean shouldProceed = true;
			// A directory fails with 603; a missing file fails with 607 when missingIsError is set
			// and otherwise succeeds with nothing uploaded.
			if (new File(file.getPath()).exists() == true)
			{
				if (new File(file.getPath()).isDirectory() == true)
				{
					// This item uploads files not directories
					shouldProceed = false;
					addExecutionError(603);
				}
			} else {			
				shouldProceed = false;
				if (this.missingIsError)	
					addExecutionError(607);
					else
				didSucceed = true;
			}
			
			if (shouldProceed) {
				processed = 0;			
				size = (int) new File(file.getPath()).length();
				state = ActionItem.ActionItemState.ActionItemStateUploading;
				NetupdateRequest req = requestForAction("upload", Notifications.NUNotificationUploadRequest);									
                req.uploadFile(file.getPath());
				
				runNetupdateRequest(req);
				
				// did it work?
			    if (req.getErrors().size() > 0) {												 
			        this.addExecutionError(604);
			        this.addErrors(req.getErrors());
			        didSucceed = false;
			    }
			    else
			    	didSucceed = true;
			    
				// The file is removed only after an error-free upload, and a failed delete turns
				// the result to false.
				if (deleteAfterUpload && didSucceed == true) {
					if (new File(file.getPath()).delete() == false)
					{
						didSucceed = false;
						this.addError(new Exception("File delete error"));
					}
					
				}
			}

		}
	    return didSucceed;
	}

}
