/*
 * Supplies a log-only default for every notification method that NUCallbackWrapper can call, so a
 * responder subclass overrides just the events it handles. NUNotificationCenter calls these
 * synchronously from SendNotification with a NotificationParam whose name is already set to the
 * notification type. Every default ignores that parameter and writes one info-level entry tagged
 * NUNotificationsBase through android.util.Log.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

import android.util.Log;

/**
 * Abstract although it declares no abstract methods: it cannot be instantiated directly, but an
 * empty anonymous subclass is already a valid observer.
 */
public abstract class NUNotificationsBase {
	/**
	 * This is the only default with a descriptive message; all the others log an empty string
	 * under the same tag, so a default that fires shows up as a blank entry.
	 */
	public void NUNotificationNetupdateStarting(NotificationParam param)
	{
		Log.i("NUNotificationsBase", "Sent when an Updater starts an update"); 

	}

	/**
	 * Like every method below, NUCallbackWrapper calls this for the Notifications constant of the
	 * same name, so renaming a method here needs the matching branch there changed too.
	 */
	public void NUNotificationHelloStarting(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationHelloRequest(NotificationParam param)	
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationHelloEnding(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationUpdatesStarting(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationSingleUpdateStarting(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationUpdatesRequest(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationActionPhaseStarting(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationActionPhaseAdded(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationActionPhaseEnding(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationSingleUpdateEnding(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationUpdatesEnding(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationGoodbyeStarting(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationGoodbyeRequest(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationGoodbyeEnding(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	public void NUNotificationNetupdateEnding(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	// *****************************************************
	// Error and Cancellation notifications

	public void NUNotificationUpdateCancelled(NotificationParam param)
	{
		// The default ignores param like the others; nothing reacts to a cancellation unless a
		// subclass overrides it.
		Log.i("NUNotificationsBase", ""); 

	}

	/**
	 * The default discards param, so a responder must override this to act on update errors.
	 */
	public void NUNotificationUpdateError(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 

	}

	// *****************************************************

	public void NUNotificationNetupdateRequestFailed(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationNetupdateRequestDataReceived(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationNetupdateRequestResponseReceived(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationNetupdateRequestFinished(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	/**
	 * UploadAction.httpProgress reacts to this same notification name by reading the total bytes
	 * sent from the request in param.obj; this default does nothing with that request.
	 */
	public void NUNotificationNetupdateRequestDataSent(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionPhaseAddedActionItem(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionPhaseFinished(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	
	public void NUNotificationActionItemStarting(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemProcessed(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemStartingRPCs(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemStartingRPC(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemEndingRPC(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemReportingRPCResult(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationRPCResultRequest(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemEndingRPCs(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemSendingCompletionReport(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationCompletedRequest(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemFailed(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemSendingFailureReport(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationFailedRequest(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemSendingProcessedReport(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationProcessedRequest(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationActionItemFinished(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationDownloadActionStartingDownload(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationDownloadRequest(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationDownloadActionStartingInstall(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	/**
	 * UploadAction names this notification type when building its upload request, and the
	 * wrapper's final branch routes that type here.
	 */
	public void NUNotificationUploadRequest(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationiPhoneFileExtractingFile(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationiPhoneFileUnzippedSomeData(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	public void NUNotificationiPhoneFileProcessedPath(NotificationParam param) 
	{
		Log.i("NUNotificationsBase", ""); 
	}

	/**
	 * A new notification type needs a method added here as well as a branch in
	 * NUCallbackWrapper.run; without the branch the method is never reached.
	 */
	public void NUNotificationNewLogEntry(NotificationParam param)
	{
		Log.i("NUNotificationsBase", ""); 
	}



}
