/*
 * Represents one update step described by the server: it is built from XML attributes, and while
 * it is the parser delegate it collects child rpc elements as RPCItem objects. perform() calls the
 * subclass hook doPerform(), then runs each RPC in order and reports its result, then sends a
 * completed, processed or failed request to the server, with notifications broadcast at every
 * stage. Network requests run on their own thread while runNetupdateRequest polls them and copies
 * the bytes received into processed. The cancel flag is shared across threads: cancel() sets it,
 * and perform and the polling loop check it between steps.
 */
package zalnorix.bll.netUpdate.ActionItems;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.NetupdateRequest;
import zalnorix.bll.netUpdate.Parser.BaseXMLParser;
import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.UpdateProfile;
import zalnorix.bll.netUpdate.httpUtil.Client;
import zalnorix.bll.netUpdate.httpUtil.ResponseListener;
import zalnorix.bll.netUpdate.requests.RPCResultReport;

public class ActionItem implements
BaseXMLParser.XMLParserInterface,ResponseListener{

	public String uuid;
	public String descr;
	public String packageName;
	private String displayName;
	public String iconUrl;
	 public static String defaultPackageName ="Netupdate";
	 public int size;
	 public int processed;
		public float transferRate;
	public Drawable icon;
	byte[] iconData;
	public boolean isCansel=false;
	public int ActionPhaseProccess=-1;
	 public Date lastSizeChange;
	 protected ActionItemState state;
	protected boolean isDryRun;
	public boolean failureIsFatal;
	 public ArrayList<RPCItem> rpcs_;
	public ArrayList<Exception> errors_;
	public enum ActionItemState {
	ActionItemStateWaitingToStart, ActionItemStateStarting, ActionItemStateDownloading, ActionItemStateInstalling, ActionItemStateUploading, ActionItemStatePerformingRPCs, ActionItemStateFinishing, ActionItemStateFinished, ActionItemStateCancelled, ActionItemStateFailed, ActionItemStateUnknown;
	}
	 
	public ActionItem(String uiid, String descr) {
		super();
		CreateActionItem(uiid, descr);
	}
	/**
	 * A missing description becomes an empty string, and a missing package-name keeps the default
	 * set by CreateActionItem, so CreateActionItem must run before the attribute overrides; uuid
	 * and icon-url may stay null.
	 */
	public ActionItem(Attributes attr) {
		super();
		String descr = attr.getValue("description");
		if (descr==null) descr="";
		CreateActionItem(attr.getValue("uuid"), descr);
	
		String value = attr.getValue("package-name");
		if (value != null)  packageName=value;
	
	
		String displayName = attr.getValue("display-name");
		if (displayName != null) setDisplayName(displayName);
		iconUrl = attr.getValue("icon-url");
	}
	
	/**
	 * Shared setup for both constructors; rpcs_ and errors_ are created here, so later methods may
	 * assume both are non-null.
	 */
	void  CreateActionItem(String uiid, String descr) {

		this.uuid=uiid;   this.descr=descr;
		 packageName=defaultPackageName;  setDisplayName("");
		rpcs_ = new ArrayList<RPCItem>();
		errors_ = new ArrayList<Exception>();
		transferRate = 0.0F;
	
	}
	
	 public String getDisplayName() {
		 // An empty display name falls back to packageName, so an item with neither attribute
		 // shows the default package name.
		 return "".equals(displayName)? packageName:displayName;
	 }
	 public void setDisplayName(String displayName) {this.displayName = displayName;}


private synchronized void LoadIcon( String urlStr) throws IOException {
	if (!isDryRun) {
		HttpGet httpget = new HttpGet(urlStr);
		Client.sendRequest(httpget,this);
				
	}
}
	 
	 public String getDescription()
	 {
		 return descr+" - "+uuid;
	 }
	/**
	 * Reaches only RPCs already in rpcs_, because addRPC does not copy the flag;
	 * performWithUpdater calls this again after parsing so every RPC gets it.
	 */
	public void setIsDryRun(boolean dryRun) {
	 isDryRun=dryRun;
	 for (RPCItem rpc : rpcs_) {
		 rpc.isDryRun=dryRun;
	 }

	}

	public boolean isDryRun() {return isDryRun;}
	
	public void addRPC(RPCItem rpc)
	{
		rpcs_.add(rpc);	}
	
	public static Set<String> KeyPathsForValuesAffectingProgress() {
		Set<String> result= new HashSet<String>();
	    result.add("size");
	    result.add("processed");
		return result;
	}
	/**
	 * Fraction done; e.g. processed 50 of size 200 gives 0.25, and size 0 gives 0 instead of
	 * dividing by zero.
	 */
	public float Progress() {	return size==0 ? 0 : (float)processed/(float)size;	}
	
	public  void addError(Exception error){errors_.add(error);}
	
	public void addErrors(ArrayList<Exception> errors)
	{
		for (Exception ex  : errors) { 
			addError(ex);
		}
	}
	
	public Exception executionError(int code, Dictionary<String, Object> userInfo){
		Dictionary	<String,Object> uinfo = new Hashtable<String, Object>();
		if (userInfo != null)  uinfo=userInfo;
		uinfo.put("actionItem",this);
	return new Exception();
	}
	
	public Exception executionError(int code) {
	return executionError(code, null);
	}
	
	public void  addExecutionError(int code, Dictionary<String, Object> userInfo)
	{
		addError(executionError(code,userInfo));
	}
	
	public void  addExecutionError(int code)
	{
		addError(executionError(code));
	}

	public void onResponseReceived(HttpResponse response) {}

	public void onResponseError(HttpResponse error) {}
		
	// XMLParser
	public void startDocument()throws SAXException {}


	/**
	 * A child rpc must carry uuid; the RPCItem is appended in document order, which is the order
	 * perform runs them, and is pushed as delegate so its nested elements reach it.
	 */
	public void startElement(XMLParser parser, String uri, String localName,
			String qName, Attributes attributes)throws SAXException {
		if (localName.equals("rpc")) 
		{  			
			ArrayList <String> listParam= new ArrayList <String>();
			listParam.add("uuid");
			
			parser.testAttribute(attributes, localName, listParam);
			RPCItem item = new RPCItem(attributes);
			addRPC(item);				
			parser.PushDelegate(item);
		}
	}

	/**
	 * Hands parsing back to the previous delegate when the element that created this item closes;
	 * DataObjectActionItem overrides this with its own element name.
	 */
	public void endElement(XMLParser parser, String uri, String localName,String qName)throws SAXException 
	{
		if (localName.equals("perform-rpc"))
		{
			parser.PopDelegate();
		}
		else if (localName.equals("enumerate-databases"))
		{
			parser.PopDelegate();
		}}

	public void characters(XMLParser parser, char ch[], int start, int length) throws SAXException {}
	public void endDocument()throws SAXException {		}
	
	public boolean doPerform() {return false;	}	
	
	/**
	 * The request carries only this item's uuid and uses the shared update profile. When a
	 * notification name is given, observers receive the request under netupdateRequest before the
	 * caller uploads data or runs it.
	 */
	public NetupdateRequest requestForAction ( String action, String notificationName)

	 {
		 Map<String,String> parameters = new HashMap<String, String>();
		 parameters.put("uuid", uuid);
		    
	   NetupdateRequest result = new NetupdateRequest(UpdateProfile.getSharedUpdateProfile(), action, parameters);
	   if (notificationName !=null) { 
		   NotificationParam param= new NotificationParam();
		   		param.obj=this;
		   		param.userInfo= new HashMap<String, Object>();
		   		param.userInfo.put("netupdateRequest", result);
		   		NUNotificationCenter.SendNotification(notificationName, param);
	   } 
	   return result;
	}
	
	/**
	 * Returns true when the RPC needs no report, and also in dry run, where the notification still
	 * fires but nothing is uploaded. A failed upload adds error 608 followed by the request's own
	 * errors and returns false.
	 */
	public boolean  reportRPCResult(RPCItem rpc)
	{
		boolean result = true;
		
		if (rpc.shouldReportResult) {
			NotificationParam param= new NotificationParam();
			param.obj=this;
			param.userInfo= new HashMap<String, Object>();
			param.userInfo.put("rpc", rpc);
			NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemReportingRPCResult, param);
			
			if (!isDryRun)
			{
				RPCResultReport payload =  new RPCResultReport(rpc);
				NetupdateRequest req = requestForAction("rpc-result",Notifications.NUNotificationRPCResultRequest);
				req.uploadData(payload.xmlData());
				runNetupdateRequest(req);
				if ((req.getErrors().size() > 0)) {
					addExecutionError(608);
					addErrors( req.getErrors());
					result = false;
				}
			}
		}
		
		return result;
	}
		
	
	/**
	 * RPCs and the completion or processed report happen only when doPerform returns true;
	 * otherwise a failed request is sent and false is returned. The final state is Cancelled if
	 * the flag is set by the end, else Finished or Failed by result.
	 */
	public boolean perform() {
		boolean result=true; 		
		NotificationParam param;
		// A cancel before start sends no notifications and still returns true.
		if (isCansel) {
			this.state = ActionItemState.ActionItemStateCancelled;
		}
		else {
			this.state = ActionItemState.ActionItemStateStarting;
			param= new NotificationParam();
			param.obj=this;
			NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemStarting, param);
			if (doPerform()) {
				NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemProcessed, param);
				NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemStartingRPCs, param);
				this.state = ActionItemState.ActionItemStatePerformingRPCs;
				// A one-slot array lets rpc.perform hand back its exception; it is reset before
				// each RPC so an earlier error is not added twice.
				Exception[] error = new Exception[1];
				for (RPCItem rpc : rpcs_)
				{					
					param.userInfo= new HashMap<String, Object>();
					param.userInfo.put("rpc", rpc);					
					NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemStartingRPC, param);
														
					if (!isCansel)
					{
						error[0]=null;
						if (! rpc.perform(error))
						{
							addError(error[0]);
							result=false;
						}
						
						NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemEndingRPC, param);
						
						// After the first failure, later RPCs still run but their results are no
						// longer reported.
						if (result && !isCansel)
						{
							result= result && reportRPCResult(rpc);
						}
						
					}
					// Cancelling stops the loop after the current RPC, so the remaining RPCs
					// neither run nor announce themselves.
					if (isCansel)
						break;
				}
				
				this.state = ActionItemState.ActionItemStateFinishing;
				param.userInfo=null;				
				NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemEndingRPCs, param);
				if (needsCompletionMessage())
				{
					if (isDryRun ) {
						param.userInfo=null;
						NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemSendingProcessedReport, param);						
						 runNetupdateRequest (requestForAction("processed",Notifications.NUNotificationProcessedRequest));
					} else {
						param.userInfo=null;
						NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemSendingCompletionReport, param);
				         runNetupdateRequest (requestForAction("completed",Notifications.NUNotificationCompletedRequest));
					}
				} 
		
				// Sets progress to full, so Progress() returns 1 whenever size is nonzero.
				processed=size;
			} else {
				this.state = ActionItemState.ActionItemStateFinishing;
				
				// A fresh param named ActionItem replaces the shared one for the failure notices
				// and for the Finished notice that follows.
				param= new NotificationParam();
		         param.name="ActionItem";
		         param.obj=this;
				NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemFailed, param);
				NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemSendingFailureReport, param);
		         runNetupdateRequest (requestForAction("failed",Notifications.NUNotificationFailedRequest));
				result=false;
			}
	        NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemFinished, param);	
		
				if (isCansel)
					this.state = ActionItemState.ActionItemStateCancelled;
				else
					this.state = result?  ActionItemState.ActionItemStateFinished :   ActionItemState.ActionItemStateFailed;
	
		}
		return result;
	}
	
	protected boolean needsCompletionMessage() {return true;}
	
	public synchronized void cancel() { isCansel=true;}
	

	/**
	 * Blocks the caller until the request thread ends or the item is cancelled. wait(300) releases
	 * this object's monitor so the synchronized cancel() can run meanwhile, and each pass copies
	 * the bytes received so far into processed.
	 */
	public synchronized void runNetupdateRequest (NetupdateRequest req) {
					Thread requestThread = new Thread(req,"runNetupdateRequest");
					requestThread.start();
					
					while (requestThread.isAlive())
					{
						try {
							// On cancel the request is told to stop and the method returns at
							// once, without waiting for the thread to end.
							if((isCansel)){req.cancel();return;}	
						processed=req.getTotalDataReceived();
							wait(300);
					
						} catch (InterruptedException e) {
							
							e.printStackTrace();
						}
						
						if((isCansel))req.cancel();		
					}
	}	
	
	
}
