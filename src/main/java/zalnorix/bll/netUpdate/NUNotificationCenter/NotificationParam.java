/*
 * Carries the data passed with a notification: its name, the sending object, and a map of named
 * values.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

import java.util.HashMap;

/**
 * What a notification carries: its name (set by NUNotificationCenter.SendNotification), the
 * sender and a map of extra values.
 */
public class NotificationParam {
	public String name;
	public Object obj;
	public HashMap<String, Object> userInfo;
}
