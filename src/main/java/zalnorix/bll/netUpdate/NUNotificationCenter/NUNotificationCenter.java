/*
 * Keeps one static, process-wide list of type and wrapped-responder pairs and delivers each sent
 * notification synchronously to every responder registered under that type name. Adding and
 * removing lock the list, while sending iterates a copy.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

import java.util.ArrayList;

public class NUNotificationCenter {
	
	static class NUNotificationItem {
	    public String type;	    
	    public NUCallbackWrapper callback;
		
	    public NUNotificationItem(String type,
				NUCallbackWrapper callback) {
			super();
			this.type = type;
			this.callback = callback;
		}
	}
	
	private static ArrayList<NUNotificationItem>observers = new ArrayList<NUNotificationItem>();
	
	/**
	 * A null param is replaced with a fresh one and name is always overwritten, so each responder
	 * sees the type it was sent under; a responder registered twice is called twice.
	 */
	public static void SendNotification(String name,NotificationParam param) {	
		if (param == null)
			param = new NotificationParam();
		param.name = name;

		// copy the observers so devs can manipulate them while in this notification
		for (NUNotificationItem ni : new ArrayList<NUNotificationItem>(observers))  
			if (ni.type.equals(name))  
				ni.callback.run(param);
	}

	public static void AddObserver(NUNotificationsBase callback, String name) {		
		synchronized (observers)
		{
			observers.add(new NUNotificationItem(name, new NUCallbackWrapper(callback,name)));
					
		}
		}
	
	public static void removeAllObserver() {
		synchronized (observers) {
			observers = new ArrayList<NUNotificationItem>();
		}
	}
	
		
	/**
	 * Removes only the first entry with this type and the identical responder; with no match,
	 * remove(null) leaves the list unchanged.
	 */
	public static void deleteObserver(NUNotificationsBase callback, String name) {
    	synchronized (observers) {
    		NUNotificationItem remove = null;
    		for (NUNotificationItem obs : observers) {
    			if (obs.type.equals(name) == true && obs.callback.getResponder() == callback)
    			{
    				remove =  obs;
    				break;
    			}
    		}    	
    		observers.remove(remove);
    	}
	}

}
