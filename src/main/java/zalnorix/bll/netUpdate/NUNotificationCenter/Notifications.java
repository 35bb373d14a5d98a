/*
 * Defines the string keys for update-progress notifications, and each field holds a value
 * identical to its own name, so a key reads the same in logs as in code. The fields are grouped by
 * stage: the overall run, its hello, updates and goodbye exchanges, cancellation and errors,
 * connection events, action item processing, download and upload actions, file extraction, and log
 * entries. Starting and Ending keys come in pairs that bracket a stage, and the indentation of the
 * first block mirrors how those stages nest inside one another.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

public class Notifications {
 	/**
 	 * Netupdate Starting and Ending bracket the whole run; within it Hello, Updates and Goodbye
 	 * each have their own Starting and Ending keys, with a Request key between them.
 	 */
 	public static String NUNotificationNetupdateStarting = "NUNotificationNetupdateStarting";
	public static String NUNotificationHelloStarting = "NUNotificationHelloStarting";
	public static String NUNotificationHelloRequest = "NUNotificationHelloRequest";
	public static String NUNotificationHelloEnding = "NUNotificationHelloEnding";
		public static String NUNotificationUpdatesStarting = "NUNotificationUpdatesStarting";
			/**
			 * SingleUpdate Starting and Ending bracket one update inside Updates. ActionPhase
			 * Starting, Added and Ending sit inside a single update, as the deeper indentation
			 * shows.
			 */
			public static String NUNotificationSingleUpdateStarting = "NUNotificationSingleUpdateStarting";
				public static String NUNotificationUpdatesRequest = "NUNotificationUpdatesRequest";
					public static String NUNotificationActionPhaseStarting = "NUNotificationActionPhaseStarting";
						public static String NUNotificationActionPhaseAdded = "NUNotificationActionPhaseAdded";
					public static String NUNotificationActionPhaseEnding = "NUNotificationActionPhaseEnding";
			public static String NUNotificationSingleUpdateEnding = "NUNotificationSingleUpdateEnding";
		public static String NUNotificationUpdatesEnding = "NUNotificationUpdatesEnding";
	public static String NUNotificationGoodbyeStarting = "NUNotificationGoodbyeStarting";
	public static String NUNotificationGoodbyeRequest = "NUNotificationGoodbyeRequest";
	public static String NUNotificationGoodbyeEnding = "NUNotificationGoodbyeEnding";
public static String NUNotificationNetupdateEnding = "NUNotificationNetupdateEnding";
	
/**
 * Cancelled and Error stand outside the Starting/Ending pairs, so they hold no place in the
 * nesting above.
 */
public static String NUNotificationUpdateCancelled = "NUNotificationUpdateCancelled";
	public static String NUNotificationUpdateError = "NUNotificationUpdateError";
	
	// Connection
public static String NUNotificationNetupdateRequestFailed = "NUNotificationNetupdateRequestFailed";
	/**
	 * These keys follow one network request: data sent, response and data received, and then
	 * either Finished or Failed.
	 */
	public static String NUNotificationNetupdateRequestDataReceived = "NUNotificationNetupdateRequestDataReceived";
public static String NUNotificationNetupdateRequestResponseReceived = "NUNotificationNetupdateRequestResponseReceived";
public static String NUNotificationNetupdateRequestFinished = "NUNotificationNetupdateRequestFinished";
public static String NUNotificationNetupdateRequestDataSent = "NUNotificationNetupdateRequestDataSent";
	
	// Action Item
public static String NUNotificationActionPhaseAddedActionItem = "NUNotificationActionPhaseAddedActionItem";
public static String NUNotificationActionPhaseFinished = "NUNotificationActionPhaseFinished";
/**
 * Action item keys pair an announcing key with a Request key for each report sent:
 * SendingCompletionReport with CompletedRequest, SendingFailureReport with FailedRequest,
 * SendingProcessedReport with ProcessedRequest, and ReportingRPCResult with RPCResultRequest.
 */
public static String NUNotificationActionItemStarting = "NUNotificationActionItemStarting";
public static String NUNotificationActionItemProcessed = "NUNotificationActionItemProcessed";
public static String NUNotificationActionItemStartingRPCs = "NUNotificationActionItemStartingRPCs";
public static String NUNotificationActionItemStartingRPC = "NUNotificationActionItemStartingRPC";
public static String NUNotificationActionItemEndingRPC = "NUNotificationActionItemEndingRPC";
public static String NUNotificationActionItemReportingRPCResult = "NUNotificationActionItemReportingRPCResult";
public static String NUNotificationRPCResultRequest = "NUNotificationRPCResultRequest";
public static String NUNotificationActionItemEndingRPCs = "NUNotificationActionItemEndingRPCs";
public static String NUNotificationActionItemSendingCompletionReport = "NUNotificationActionItemSendingCompletionReport";
public static String NUNotificationCompletedRequest = "NUNotificationCompletedRequest";
public static String NUNotificationActionItemFailed = "NUNotificationActionItemFailed";
public static String NUNotificationActionItemSendingFailureReport = "NUNotificationActionItemSendingFailureReport";
public static String NUNotificationFailedRequest = "NUNotificationFailedRequest";
public static String NUNotificationActionItemSendingProcessedReport = "NUNotificationActionItemSendingProcessedReport";
public static String NUNotificationProcessedRequest = "NUNotificationProcessedRequest";
public static String NUNotificationActionItemFinished = "NUNotificationActionItemFinished";
	
	// Download Action
public static String NUNotificationDownloadActionStartingDownload = "NUNotificationDownloadActionStartingDownload";
public static String NUNotificationDownloadRequest = "NUNotificationDownloadRequest";
public static String NUNotificationDownloadActionStartingInstall = "NUNotificationDownloadActionStartingInstall";
	// UploadAction
public static String NUNotificationUploadRequest = "NUNotificationUploadRequest";
	
	// Misc
public static String NUNotificationiPhoneFileExtractingFile = "NUNotificationiPhoneFileExtractingFile";
public static String NUNotificationiPhoneFileUnzippedSomeData = "NUNotificationiPhoneFileUnzippedSomeData";
public static String NUNotificationiPhoneFileProcessedPath = "NUNotificationiPhoneFileProcessedPath";

		
public static String NUNotificationNewLogEntry = "NUNotificationNewLogEntry";

}
