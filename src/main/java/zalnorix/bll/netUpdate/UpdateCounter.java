/*
 * Counts pending component updates by running a new dry-run Updater and watching its
 * download-start notifications while update() runs on the calling thread. countUpdates resets the
 * count, size and seen packages first, so getSize and getLastCount describe the last run.
 */
package zalnorix.bll.netUpdate;

import java.util.ArrayList;

import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.DownloadAction;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;

public class UpdateCounter extends NUNotificationsBase {
	private boolean isCancelled;

	private Updater updater;

	private int count;

	private int size;

	private ArrayList<String> seenPackages;

	@Override
	public void NUNotificationDownloadActionStartingDownload(
			NotificationParam param) {
		synchronized (this) {
			ActionItem item = (ActionItem) param.obj;

			// A package is counted once, and only if its file path contains ".component"; size
			// adds every announced item. Example: two 100-byte notifications for one component
			// give count 1, size 200.
			if (!seenPackages.contains(item.packageName)) {

				if (((DownloadAction) item).getFile().getPath()
						.contains(".component")) {
					// Only want to increase the count if the product has not
					// been counted yet.
					count++;
					seenPackages.add(item.packageName);

					
				}

			}

			size += item.size;
		}
	}

	public int countUpdates() {
		this.updater = new Updater();

		this.updater.setIsDryRun(true);
		this.seenPackages = new ArrayList<String>();
		this.count = 0;
		this.size = 0;

		NUNotificationCenter.AddObserver(
				this,
				Notifications.NUNotificationDownloadActionStartingDownload);

		this.updater.update();

		NUNotificationCenter
				.deleteObserver(this,
						Notifications.NUNotificationDownloadActionStartingDownload);

		return this.count;
	}

	/**
	 * Only valid after countUpdates has created the updater.
	 */
	public void cancel() {
		this.updater.cancel();

		this.isCancelled = true;
	}

	public int getSize() {
		return size;
	}

	public int getLastCount() {
		return count;
	}
}
