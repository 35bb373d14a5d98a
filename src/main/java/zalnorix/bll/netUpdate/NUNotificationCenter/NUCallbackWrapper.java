/*
 * Binds one responder to one notification type and turns each delivery into a call of the
 * responder method named after that type. NUNotificationCenter wraps every registered observer in
 * one of these, keeps it in its observer list and calls run synchronously, on the sending thread,
 * for each matching notification after setting param.name. getResponder lets the center find the
 * entry again when an observer is removed. Beyond the two stored references the wrapper holds no
 * state and does no filtering other than choosing which method to call.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

/* this class used to offload the callback event to the correct class
 * Make sure that for each event type you add in Notifications.java you add the correct line to this method  */
class NUCallbackWrapper {
	/**
	 * Receiver of every dispatched call; NUNotificationsBase gives each method a logging default,
	 * so a responder only overrides the events it handles.
	 */
	private NUNotificationsBase responder;
	/**
	 * Fixed at construction and used by run to pick the callback; each wrapper serves exactly one
	 * type, so a responder registered for several types gets one wrapper per type.
	 */
	private String notificationType;
	
	/**
	 * Both values are stored as given without checks, so a null responder only surfaces when run
	 * calls a method on it.
	 */
	public NUCallbackWrapper(NUNotificationsBase responder, String notificationType) {
		super();
		this.responder = responder;
		this.notificationType = notificationType;
	}
	
	/**
	 * Returns the same reference, which deleteObserver compares with == to find the entry for a
	 * given responder and type.
	 */
	public NUNotificationsBase getResponder() 
	{
		return responder;
	}
	
	// Make sure that every new type is added here
    public void run(NotificationParam param) {
    	// Each branch compares with ==, so it matches only when notificationType is the very
    	// String instance held in the Notifications constant, as it is when callers pass the
    	// constant itself; an equal string built at run time matches no branch. A type with no
    	// branch falls through every test and the notification is dropped, so each new constant
    	// needs a branch here and a method in NUNotificationsBase. For example, a wrapper created
    	// with Notifications.NUNotificationUploadRequest reaches the last branch and calls
    	// responder.NUNotificationUploadRequest(param), with param passed unchanged.
    	if (this.notificationType == Notifications.NUNotificationActionItemEndingRPC)
    		responder.NUNotificationActionItemEndingRPC(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemEndingRPCs)
    		responder.NUNotificationActionItemEndingRPCs(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemFailed)
    		responder.NUNotificationActionItemFailed(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemFinished)
    		responder.NUNotificationActionItemFinished(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemProcessed)
    		responder.NUNotificationActionItemProcessed(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemReportingRPCResult)
    		responder.NUNotificationActionItemReportingRPCResult(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemSendingCompletionReport)
    		responder.NUNotificationActionItemSendingCompletionReport(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemSendingFailureReport)
    		responder.NUNotificationActionItemSendingFailureReport(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemSendingProcessedReport)
    		responder.NUNotificationActionItemSendingProcessedReport(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemStarting)
    		responder.NUNotificationActionItemStarting(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemStartingRPC)
    		responder.NUNotificationActionItemStartingRPC(param);
    	else if (this.notificationType == Notifications.NUNotificationActionItemStartingRPCs)
    		responder.NUNotificationActionItemStartingRPCs(param);    	
    	else if (this.notificationType == Notifications.NUNotificationActionPhaseAdded)
    		responder.NUNotificationActionPhaseAdded(param);
    	else if (this.notificationType == Notifications.NUNotificationActionPhaseAddedActionItem)
    		responder.NUNotificationActionPhaseAddedActionItem(param);
    	else if (this.notificationType == Notifications.NUNotificationActionPhaseEnding)
    		responder.NUNotificationActionPhaseEnding(param);
    	else if (this.notificationType == Notifications.NUNotificationActionPhaseFinished)
    		responder.NUNotificationActionPhaseFinished(param);
    	else if (this.notificationType == Notifications.NUNotificationActionPhaseStarting)
    		responder.NUNotificationActionPhaseStarting(param);
    	else if (this.notificationType == Notifications.NUNotificationCompletedRequest)
    		responder.NUNotificationCompletedRequest(param);
    	else if (this.notificationType == Notifications.NUNotificationDownloadActionStartingDownload)
    		responder.NUNotificationDownloadActionStartingDownload(param);
    	else if (this.notificationType == Notifications.NUNotificationDownloadActionStartingInstall)
    		responder.NUNotificationDownloadActionStartingInstall(param);
    	else if (this.notificationType == Notifications.NUNotificationDownloadRequest)
    		responder.NUNotificationDownloadRequest(param);
    	else if (this.notificationType == Notifications.NUNotificationFailedRequest)
    		responder.NUNotificationFailedRequest(param);
    	else if (this.notificationType == Notifications.NUNotificationGoodbyeEnding)
    		responder.NUNotificationGoodbyeEnding(param);
    	else if (this.notificationType == Notifications.NUNotificationGoodbyeRequest)
    		responder.NUNotificationGoodbyeRequest(param);
    	else if (this.notificationType == Notifications.NUNotificationGoodbyeStarting)
    		responder.NUNotificationGoodbyeStarting(param);
    	else if (this.notificationType == Notifications.NUNotificationHelloEnding)
    		responder.NUNotificationHelloEnding(param);
    	else if (this.notificationType == Notifications.NUNotificationHelloRequest)
    		responder.NUNotificationHelloRequest(param);
    	else if (this.notificationType == Notifications.NUNotificationHelloStarting)
    		responder.NUNotificationHelloStarting(param);
    	else if (this.notificationType == Notifications.NUNotificationiPhoneFileExtractingFile)
    		responder.NUNotificationiPhoneFileExtractingFile(param);
    	else if (this.notificationType == Notifications.NUNotificationiPhoneFileProcessedPath)
    		responder.NUNotificationiPhoneFileProcessedPath(param);
    	else if (this.notificationType == Notifications.NUNotificationiPhoneFileUnzippedSomeData)
    		responder.NUNotificationiPhoneFileUnzippedSomeData(param);
    	else if (this.notificationType == Notifications.NUNotificationNetupdateEnding)
    		responder.NUNotificationNetupdateEnding(param);
    	else if (this.notificationType == Notifications.NUNotificationNetupdateRequestDataReceived)
    		responder.NUNotificationNetupdateRequestDataReceived(param);
    	else if (this.notificationType == Notifications.NUNotificationNetupdateRequestDataSent)
    		responder.NUNotificationNetupdateRequestDataSent(param);
    	else if (this.notificationType == Notifications.NUNotificationNetupdateRequestFailed)
    		responder.NUNotificationNetupdateRequestFailed(param);
    	else if (this.notificationType == Notifications.NUNotificationNetupdateRequestFinished)
    		responder.NUNotificationNetupdateRequestFinished(param);
    	else if (this.notificationType == Notifications.NUNotificationNetupdateRequestResponseReceived)
    		responder.NUNotificationNetupdateRequestResponseReceived(param);
    	else if (this.notificationType == Notifications.NUNotificationNetupdateStarting)
    		responder.NUNotificationNetupdateStarting(param);
    	else if (this.notificationType == Notifications.NUNotificationNewLogEntry)
    		responder.NUNotificationNewLogEntry(param);
    	else if (this.notificationType == Notifications.NUNotificationProcessedRequest)
    		responder.NUNotificationProcessedRequest(param);
    	else if (this.notificationType == Notifications.NUNotificationRPCResultRequest)
    		responder.NUNotificationRPCResultRequest(param);
    	else if (this.notificationType == Notifications.NUNotificationSingleUpdateEnding)
    		responder.NUNotificationSingleUpdateEnding(param);
    	else if (this.notificationType == Notifications.NUNotificationSingleUpdateStarting)
    		responder.NUNotificationSingleUpdateStarting(param);
    	else if (this.notificationType == Notifications.NUNotificationUpdateCancelled)
    		responder.NUNotificationUpdateCancelled(param);
    	else if (this.notificationType == Notifications.NUNotificationUpdateError)
    		responder.NUNotificationUpdateError(param);
    	else if (this.notificationType == Notifications.NUNotificationUpdatesEnding)
    		responder.NUNotificationUpdatesEnding(param);
    	else if (this.notificationType == Notifications.NUNotificationUpdatesRequest)
    		responder.NUNotificationUpdatesRequest(param);
    	else if (this.notificationType == Notifications.NUNotificationUpdatesStarting)
    		responder.NUNotificationUpdatesStarting(param);
    	else if (this.notificationType == Notifications.NUNotificationUploadRequest)
    		responder.NUNotificationUploadRequest(param);    	
    }
}
