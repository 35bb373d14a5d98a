/*
 * Runs one network update session against the server in three steps: hello, a loop of numbered
 * updates requests whose responses supply action phases to perform, and goodbye. Every request
 * goes through peformRequest, which runs a NetupdateRequest on its own thread while the caller
 * polls for cancellation. Progress is published at each step through NUNotificationCenter, with
 * this updater as the notification object. Errors from requests, parsers and exceptions collect in
 * updateErrors, which decides the goodbye body and the final error report. The volatile isCansel
 * and runInstall flags let other threads stop the session or release a waiting main phase.
 */
package zalnorix.bll.netUpdate;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.NULog.OutputStreamLogWatcher;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.Parser.HelloResponse;
import zalnorix.bll.netUpdate.Parser.ProtocolParser;
import zalnorix.bll.netUpdate.Parser.UpdatesResponse;
import zalnorix.bll.netUpdate.requests.GoodbyeRequest;
import zalnorix.bll.netUpdate.requests.HelloRequest;
import zalnorix.bll.netUpdate.requests.UpdateRequest;
import zalnorix.controls.UpdaterListAdapter;

/**
 * Основной Класс для работы с обновлением
 *
 */
public class Updater  
{

	public Updater() {
		configureObservers(true);
	}

	private boolean isDryRun;

	private String logFile;

	public String  updateId;

	/**
	 * Set by cancel from another thread and checked at the start of each step and inside the
	 * polling loops; volatile so those loops see the change.
	 */
	private volatile boolean isCansel=false;

	/**
	 * Set by another thread to let a waiting main phase continue; updates resets it to false
	 * before each batch of phases.
	 */
	public volatile boolean runInstall=false;

	private OutputStreamLogWatcher logFileStreamWatcher;





	private Map<String,Map<String,String>> properties = new HashMap<String, Map<String,String>>();

	private ArrayList<Exception> updateErrors = new ArrayList<Exception>();


	private void configureObservers(boolean value) {} 


	/**
	 * Synchronized so lists added from different threads stay consistent; an empty list adds
	 * nothing.
	 */
	private synchronized void addErrors(ArrayList<Exception> errors)
	{
		if (errors.size() != 0) { updateErrors.addAll(errors);}
	}

	private void addError(Exception error)
	{
		if (error != null) 
		{
			ArrayList<Exception> errors = new ArrayList<Exception>();
			errors.add(error);
			addErrors(errors);
		}
	}

	public void setIsDryRun(boolean isDryRun) 
	{
		this.isDryRun=isDryRun;
	}
	public boolean isDryRun() { return isDryRun; }

	public static String urlProperlySet() { return "url-properties"; }

	public boolean sendHelloFirstTime() 
	{
		// This session only says hello and goodbye; when hello fails it returns false and goodbye
		// is not sent.
		isDryRun = true;

		boolean result = true;

		if (hello()) 
		{
			runInstall = true;
			goodbye();
		} 
		else result = false;
		return result;
	}




	public static String textProperlySet() { return "text-properties"; }
	public synchronized String propertyForKeyInSet(String key, String set) 
	{  
		String property=null;
		 
		try
		{
			 // A missing set makes the chained get throw, which is swallowed, so an unknown set
			 // and an unknown key both give null.
			 property=properties.get(set).get(key);
		}catch (Exception e) {
		}
		return property;
	}


	public synchronized void setPropertyForKeyInSet(String property, String key, String set) 
	{
		// A new set gets its own map on first write; writing an existing key replaces its value.
		if (!properties.containsKey(set)) 
		{properties.put(set, new HashMap<String, String>());}

		if (properties.get(set).containsKey(key)) 
		{properties.get(set).remove(key);}

		properties.get(set).put(key, property);
	}


	private synchronized NetupdateRequest peformRequest(String request, Map<String, String> parameters, byte[] body,String bodyPath, String notification) 
	{


		NetupdateRequest netupdateRequest = new  NetupdateRequest(UpdateProfile.getSharedUpdateProfile(),  request, parameters);

		// A non-null body is sent from memory; otherwise the request uploads the file at bodyPath.
		if (body != null) netupdateRequest.uploadData(body); else netupdateRequest.uploadFile(bodyPath);


		NotificationParam param=new NotificationParam();
		param.userInfo=new HashMap<String,Object>();
		param.userInfo.put("netupdateRequest", netupdateRequest);
		
		param.obj = this;
		
		// Observers receive the request under "netupdateRequest" before its thread starts.
		NUNotificationCenter.SendNotification(notification, param);

		Thread thread = new Thread(netupdateRequest,"requestThread");
		thread.start();

		while (thread.isAlive()) 
		{
			try {
				// wait releases this object's monitor, so other synchronized methods can run while
				// the request is in flight. The loop wakes at most every 300 ms to forward a
				// cancellation to the request, and returns only after the request thread ends.
				this.wait(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(isCansel)
			{netupdateRequest.cancel();}
		}

		return netupdateRequest;
	}


	private boolean hello() 
	{
		if (isCansel)return false;

		boolean result = true;
		NotificationParam param=new NotificationParam();
		param.obj = this;
		NUNotificationCenter.SendNotification(Notifications.NUNotificationHelloStarting, param);

		HelloRequest helloRequest = new HelloRequest();
		helloRequest.isDryRun = isDryRun;

		// The request XML is saved through UpdateEnvironment before sending; the response is saved
		// only when there were no transport errors.
		UpdateEnvironment.getSharedUpdateEnvironment().saveXMLRequest(helloRequest);

		NetupdateRequest netupdateRequest = peformRequest("hello", null, helloRequest.xmlData(), null,Notifications.NUNotificationHelloRequest);


		if (netupdateRequest.getErrors().size() > 0) 
		{
			addErrors(netupdateRequest.getErrors());
			result = false;
		} else 
		{
			UpdateEnvironment.getSharedUpdateEnvironment().saveXMLResponse(netupdateRequest.getResponseData());
			ProtocolParser helloResponce = new HelloResponse(netupdateRequest.getResponseData(), this);
			try 
			{
				// HelloResponse receives this updater along with the response data; a false result
				// or any exception marks hello as failed and records the error.
				if (!helloResponce.Parse()) 
				{
					addError(helloResponce.getParserError());
					result = false;
				}
			} 
			catch (Exception e) 
			{
				addError(e);
				result = false;
			}

		}
		NUNotificationCenter.SendNotification(Notifications.NUNotificationHelloEnding, param);

		return result;
	}

	
	public void update(ActionPhase updatePhase)
	{
		if (isCansel)return;
		updatePhase.setIsDryRun(isDryRun);
		NotificationParam param=new NotificationParam();
		param.obj = this;
		// Only a non-dry-run phase named exactly "Main Phase" is ordered, published in
		// UpdateMenager.currentUpdatesPhase and held for confirmation; every other phase runs at
		// once.
		if (!isDryRun && updatePhase.name.equals("Main Phase")) 
		{

			updatePhase.OrderingActions();
			
			UpdateMenager.currentUpdatesPhase=updatePhase;
			NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdateError, param);
			
			// ждём подтверждения установки
			while (true) 
			{
				// Polls once a second until runInstall is set or the session is cancelled; a
				// cancellation still falls through to the checks below.
				if (runInstall || isCansel)break;
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				// The phase runs only if at least one of the manager's check or download flags is
				// set; otherwise update returns without performing it or sending the phase-ending
				// notification.
				if(UpdateMenager.getIsCheckForUpdatesStart()||UpdateMenager.getIsCheckForUpdatesFinish()||
						UpdateMenager.getIsUpdatingFinish()||UpdateMenager.getIsUpdatingStart())
					{
				 // When an activity is registered, a fresh adapter for this phase is stored on the
				 // manager and sent as a Message to the activity's setListUpdatings handler.
				 if (UpdateMenager.getInstance().sampleActivityinstance!=null)
				 {
					 UpdateMenager.getInstance().listAdapler = new UpdaterListAdapter(UpdateMenager.getInstance().sampleActivityinstance, updatePhase);
					 Message msg = new Message();
	                 msg.obj = UpdateMenager.getInstance().listAdapler;
	                 UpdateMenager.getInstance().sampleActivityinstance.setListUpdatings.sendMessage(msg);
					}
					 
					
				NUNotificationCenter.SendNotification(Notifications.NUNotificationActionPhaseStarting, param);
			}
			else return;
		}

		
		
		updatePhase.performWithUpdater(this);

		
		param.userInfo=null;
		NUNotificationCenter.SendNotification(Notifications.NUNotificationActionPhaseEnding, param);
	}


	private void updates() 
	{
		if (isCansel)return;
		
		NotificationParam param=new NotificationParam();
		param.obj = this;
		NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesStarting,param);

		// Sequence ids start at 1 and grow by one per request; the loop ends on a request error, a
		// parse failure or exception, or a response with no action phases.
		int sequenceId = 1;
		boolean updateFinished = false;

		while (!updateFinished) 
		{
			// Cancelling here returns without the ending notifications for the current round or
			// for the whole updates step.
			if (isCansel)return;

			param.userInfo=new HashMap<String, Object>();
			param.userInfo.put("sequence-id", Integer.toString(sequenceId));
			
			NUNotificationCenter.SendNotification(Notifications.NUNotificationSingleUpdateStarting, param);

			UpdateRequest updateRequest = new UpdateRequest(sequenceId, updateId);
			updateRequest.isDryRun = isDryRun;
			UpdateEnvironment.getSharedUpdateEnvironment().saveXMLRequest(updateRequest);

			NetupdateRequest netUpdateRequest = peformRequest("updates", null, updateRequest.xmlData(), null, Notifications.NUNotificationUpdatesRequest);

			if (netUpdateRequest.getErrors().size() > 0) 
			{
				
				addErrors(netUpdateRequest.getErrors());
				updateFinished = true;
			} 
			else 
			{
				UpdateEnvironment.getSharedUpdateEnvironment().saveXMLResponse(netUpdateRequest.getResponseData());

				UpdatesResponse updateResponse = new UpdatesResponse(netUpdateRequest.getResponseData(), this);
				try 
				{
					if (updateResponse.Parse()) 
					{
						// Cleared so that each main phase in this batch waits for a fresh
						// confirmation.
						runInstall = false;
						for (ActionPhase phase : updateResponse.getActionPhases()) 
						{
							update(phase);
						}
						if (updateResponse.getActionPhases().size() == 0) updateFinished = true;
					} 
					else 
					{
						updateFinished = true;
						addError(updateResponse.getParserError());
					}
				} catch (Exception e) 
				{
					updateFinished = true;
					addError(e);
				}

			}

			NUNotificationCenter.SendNotification(Notifications.NUNotificationSingleUpdateEnding, param);
			sequenceId++;
		}
		
		
		NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdatesEnding, param);
	}

	private void goodbye()
	{
		if (isCansel)return;
		
		NotificationParam param=new NotificationParam();
		param.obj = this;
		NUNotificationCenter.SendNotification(Notifications.NUNotificationGoodbyeStarting,param);
		GoodbyeRequest goodbyeRequest ;
		byte[] body = null;
		String bodypath = null;
		
		// After any error the goodbye body is uploaded from the file built with the log file;
		// otherwise it is sent from memory.
		if (updateErrors.size() > 0) 
		{
			goodbyeRequest = new GoodbyeRequest(logFile, updateId);
			goodbyeRequest.isDryRun = isDryRun;
			bodypath = goodbyeRequest.xmlPath();
		} 
		else 
		{
			goodbyeRequest = new GoodbyeRequest(updateId);
			goodbyeRequest.isDryRun = isDryRun;
			body = goodbyeRequest.xmlData();
		}

		UpdateEnvironment.getSharedUpdateEnvironment().saveXMLRequest(goodbyeRequest);

		NetupdateRequest netupdateRequest = peformRequest("goodbye", null, body, bodypath,Notifications.NUNotificationGoodbyeRequest);
		
		// The update token advances only when goodbye completed without request errors.
		if (netupdateRequest.getErrors().size() == 0) Device.incrementUpdateToken();
		
		NUNotificationCenter.SendNotification(Notifications.NUNotificationGoodbyeEnding, param);
		
		
	}


	public void update() 
	{
		
		if (isCansel)return;
		
		NotificationParam param=new NotificationParam();
		param.obj = this;
		NUNotificationCenter.SendNotification(Notifications.NUNotificationNetupdateStarting, param);

		// hello
		if (hello()) 
		{
			// updates
			updates();
			// goodbye
			goodbye();
		}
		
		// Errors from any step are reported once under the "errors" key; when hello fails, updates
		// and goodbye are skipped but this report still goes out.
		if (updateErrors.size() > 0) 
		{
			param.userInfo=new HashMap<String, Object>();
			param.userInfo.put("errors", updateErrors);
			NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdateError, param);
		}
		
		param.userInfo=null;
		NUNotificationCenter.SendNotification(Notifications.NUNotificationNetupdateEnding, param);
	}
	public void cancel() 
	{
		// Observers are told before the flag is set; running steps see it at their next check, and
		// peformRequest cancels an in-flight request within about 300 ms.
		NUNotificationCenter.SendNotification(Notifications.NUNotificationUpdateCancelled, null);
		this.isCansel=true;
	}
	public void observeValueForKeyPathofObjectChangeContext(String pool, Object poolpooldb, Map<String, String> initialState, Object outputStream) {}

}
