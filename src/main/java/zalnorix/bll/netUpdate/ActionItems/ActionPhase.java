/*
 * Holds an ordered list of action items parsed from a phase element and runs them one at a time.
 * As parser delegate, it turns each recognised child element into the matching action subclass and
 * hands parsing to that action until its element closes. OrderingActions keeps only the download
 * actions that need work and reorders them so licence downloads follow their package;
 * getDownloadPhases then splits that list into per-package phases. performWithUpdater runs each
 * item on its own thread while holding this phase's monitor, and releases the monitor during waits
 * so setCancel can reach the items.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.Parser.BaseXMLParser;
import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.UpdateMenager;
import zalnorix.bll.netUpdate.Updater;

public class ActionPhase implements BaseXMLParser.XMLParserInterface {
	
	public String name;
	private ArrayList<ActionItem> actions_;
	/**
	 * Stays null until OrderingActions runs.
	 */
	private ArrayList<DownloadItem> actionsDownload_;
	private boolean isDryRun;

	public ActionPhase(String name) {
		super();
		this.name = name;
		actions_ =new ArrayList<ActionItem>();
		isDryRun=false;	
		
	}
	
	
	/**
	 * Afterwards actions_ holds only DownloadAction items of that exact class whose shouldPerform
	 * is true, and all others are dropped. Licence items, whose display name starts with License,
	 * go right after each non-licence item with the same packageName, and unmatched licences go
	 * last. Example: A(p), B(q), L1(p), L2(r) become A, L1, B, L2.
	 */
	public void OrderingActions()
	{
		 ArrayList<ActionItem> OrderActionsDist_=new 	ArrayList<ActionItem> ();
		 ArrayList<ActionItem> OrderActionsLics_=new 	ArrayList<ActionItem> ();
		 ArrayList<ActionItem> updateLic=new 	ArrayList<ActionItem> ();
		 ArrayList<ActionItem> OrderActions=new 	ArrayList<ActionItem> ();
		 actionsDownload_ = new ArrayList<DownloadItem>();  
		 for(	ActionItem item: actions_)
		 {
		 
			 if (item.getClass().getName().equals(DownloadAction.class.getName()) && ((DownloadAction)item).shouldPerform())
			 {
				
				 				 
				 DownloadItem.addItembyPakageName(actionsDownload_, item);
				 
				
				}}
		 // This list is published through a static field, so getDownloadActions on any phase
		 // returns the list from the most recent OrderingActions call.
		 UpdateMenager.listDownloadAction=actionsDownload_;
		 for(	ActionItem item: actions_)
		 {
		 if (item.getClass().getName().equals(DownloadAction.class.getName()) && ((DownloadAction)item).shouldPerform()) {
			 if (item.getDisplayName().startsWith("License")){
				 OrderActionsLics_.add(item);
				 updateLic.add(item);
			 }
			 else
				 OrderActionsDist_.add(item);

		 }}
		 
		 for(	ActionItem item: OrderActionsDist_)
		 {
			 OrderActions.add(item);
			 for(	ActionItem itemLice: OrderActionsLics_)
			 {
				 
				 if ( item.packageName.equals(itemLice.packageName))
				 {
					 OrderActions.add(itemLice);
					 updateLic.remove(itemLice);
				 }
			 }
		 }
		 
		 for(	ActionItem itemLice: updateLic)
		 {
			 OrderActions.add(itemLice);
		 }
		 
		 actions_=OrderActions;
	}

	/**
	 * Groups runs of adjacent items that share a packageName; a package that reappears later
	 * starts a new phase, so p, p, q, p gives three phases. An empty actions_ gives an empty list,
	 * and the new phases start with isDryRun false.
	 */
	public ArrayList<ActionPhase> getDownloadPhases()
	{
		
		
		
			 
			 ArrayList<ActionPhase> lisDownloadPhases=new 	ArrayList<ActionPhase> ();
			 ActionPhase currentPhase=null;
			 
		 for(	ActionItem item: actions_)
		 {
			 if (currentPhase==null) {
				 currentPhase =new ActionPhase(item.packageName);
				 lisDownloadPhases.add(currentPhase);
			 }
		 
			 if ( currentPhase.name.equals(item.packageName) ) {
				 currentPhase.actions_.add(item);
			 }
			 else
			 {
				currentPhase =new ActionPhase(item.packageName);
				lisDownloadPhases.add(currentPhase);
				currentPhase.actions_.add(item);
			 }
		 }
		 
		
		
		 return lisDownloadPhases;
	
		
	
	}
	public ArrayList<ActionItem> getActions() {		return actions_;}
	public ArrayList<DownloadItem> getDownloadActions() {return UpdateMenager.listDownloadAction;}
	public boolean isDryRun() {return isDryRun;}
	
	public synchronized void setCancel(){
			for(ActionItem item : actions_)
			{
				item.cancel();
			}		
		}
	
	public  void setIsDryRun(boolean isDryRun) {
		this.isDryRun=isDryRun;
		for(ActionItem item :actions_)
		{item.setIsDryRun(isDryRun);}
	}
	
	/**
	 * Items run strictly in list order. Each item already cancelled is skipped; the others are
	 * announced and then executed by an ActionOperation on a new thread. wait(100) releases the
	 * monitor so setCancel can run while an item is working.
	 */
	public synchronized void performWithUpdater(Updater updater)
	{
		
		setIsDryRun(updater.isDryRun());
		
		for(ActionItem item : actions_)
		{
			if (!item.isCansel)
			{
						
						
						NotificationParam param= new NotificationParam();
						param.obj=this;
						param.userInfo= new HashMap<String, Object>();
						param.userInfo.put("actionItem", item);
						NUNotificationCenter.SendNotification(Notifications.NUNotificationActionPhaseAddedActionItem, param);
						ActionOperation op = new ActionOperation(item);
						Thread opThread = new Thread(op,"opThread");
				        opThread.start();
				        
					     
					            	 while(opThread.isAlive())
					                	try {  wait(100); 
					                	}catch (InterruptedException e) 
					                	{  e.printStackTrace(); }
					             
	
			}
		}
		
	}


		public void characters(XMLParser parser, char ch[], int start, int length) throws SAXException {}
		public void endDocument()throws SAXException {}
		public void endElement(XMLParser parser, String uri, String localName,String qName)throws SAXException 
		{
			if (localName.equals("phase"))
			{
				parser.PopDelegate();
			}
			}
		public void startDocument()throws SAXException {}
	
	
	
	/**
	 * Unknown element names create nothing and leave the current delegate in place. Each
	 * recognised child must carry the listed attributes; it is given this phase's dry-run flag,
	 * appended in document order and pushed as delegate.
	 */
	public void startElement(XMLParser parser, String uri, String localName,
			String qName, Attributes attributes)throws SAXException 

	{
		DataObjectActionItem action = null;
		
		if (localName.equals("enumerate-databases")) 
		{  ArrayList <String> listParam= new ArrayList <String>();
		listParam.add("uuid");
		
		parser.testAttribute(attributes, localName, listParam);
		action = new EnumerateDatabaseAction(attributes);
		}
		else if    (localName.equals("upload"))
		{
			  ArrayList <String> listParam= new ArrayList <String>();
			     listParam.add("uuid");
			     listParam.add("changed");
			     listParam.add("size");
			     
			     parser.testAttribute(attributes, localName, listParam);
			action = new UploadAction(attributes);
		}
		else if (localName.equals("download"))
		{  ArrayList <String> listParam= new ArrayList <String>();
		listParam.add("uuid");		
	     parser.testAttribute(attributes, localName, listParam);
		action = new DownloadAction(attributes);
			
		}
		else if (localName.equals("delete"))
		{ ArrayList <String> listParam= new ArrayList <String>();
		listParam.add("uuid");
		parser.testAttribute(attributes, localName, listParam);
		action = new DeleteAction(attributes);}
		else if (localName.equals("perform-rpc"))
		{
			ArrayList <String> listParam= new ArrayList <String>();
			listParam.add("uuid");
			
			parser.testAttribute(attributes, localName, listParam);
			action = new PerformRPCAction(attributes);}


		if (action != null) {
			action.setIsDryRun(isDryRun);
			actions_.add(action);
			parser.PushDelegate(action);}
				
	}

}
