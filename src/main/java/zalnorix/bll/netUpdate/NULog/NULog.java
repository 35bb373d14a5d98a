/*
 * Builds the log entry by replacing each "%@" with the next argument. It writes the entry at info
 * level and then sends it to observers as NUNotificationNewLogEntry in the "entry" value.
 */
package zalnorix.bll.netUpdate.NULog;

import android.util.Log;

import java.util.HashMap;

import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;

/**
 * Update log: each "%@" in the format takes the next argument. The entry goes to the Android log
 * and, as NUNotificationNewLogEntry, to any log watcher.
 */
public class NULog {

	public static void NULogWriter(String format, Object... args) {
		StringBuilder entry = new StringBuilder();
		int argIndex = 0;
		int start = 0;
		int at;
		// With format "a %@ b %@" and one argument "x", the result is "a x b %@". A placeholder
		// without an argument stays as written, and a null argument becomes "null".
		while ((at = format.indexOf("%@", start)) >= 0) {
			entry.append(format, start, at);
			entry.append(argIndex < args.length ? String.valueOf(args[argIndex++]) : "%@");
			start = at + 2;
		}
		entry.append(format.substring(start));

		Log.i("NULog", entry.toString());

		NotificationParam param = new NotificationParam();
		param.userInfo = new HashMap<String, Object>();
		param.userInfo.put("entry", entry.toString());
		NUNotificationCenter.SendNotification(Notifications.NUNotificationNewLogEntry, param);
	}
}
