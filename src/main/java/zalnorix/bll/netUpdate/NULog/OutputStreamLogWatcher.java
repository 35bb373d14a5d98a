/*
 * Registers itself in the constructor for NUNotificationNewLogEntry. It appends each entry's
 * "entry" value to the stream as a UTF-8 line.
 */
package zalnorix.bll.netUpdate.NULog;

import java.io.IOException;
import java.io.OutputStream;

import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;

/**
 * Writes every log entry, one a line, to an output stream (such as an update's log file).
 */
public class OutputStreamLogWatcher extends NUNotificationsBase {

	private OutputStream stream;

	public OutputStreamLogWatcher(OutputStream stream) {
		this.stream = stream;
		NUNotificationCenter.AddObserver(this, Notifications.NUNotificationNewLogEntry);
	}

	@Override
	public void NUNotificationNewLogEntry(NotificationParam param) {
		try {
			// Write errors are ignored, so a failed stream never stops the logging. This class
			// does not flush or close the stream.
			stream.write((param.userInfo.get("entry") + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
		}
	}
}
