/*
 * Drives a real update run and turns its notifications into per-item phase numbers (0 to 7) and
 * 0–1000 progress values for the update list screen. InstallProducts registers this object for six
 * notifications, runs the updater's update() on the calling thread, then removes them, so this
 * object listens only while update() runs. The handlers share currentDawnloadItem, the item whose
 * ActionPhaseProccess they set, and the runProgress and isNotCancel flags, which a background
 * thread polls while it pushes download progress. Each phase change reaches the activity through
 * sendMessageOnChangeText.
 */
package zalnorix.bll.netUpdate;

import android.os.Message;

import java.util.ArrayList;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.DownloadAction;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;

/**
 * Observer of download notifications
 */
public class DownloadNotificationCenter extends NUNotificationsBase {
	/**
	 * Cleared when any action item is processed, which ends the progress thread's loop; set again
	 * when a product download starts.
	 */
	boolean runProgress = true;
	/**
	 * Set false by the cancel notification and not reset in this class; after that the start,
	 * install and processed handlers skip their updates and the progress loop exits.
	 */
	boolean isNotCancel = true;

	/**
	 * Makes sure the shared update environment exists; on its first creation that wipes and
	 * recreates its temp directory.
	 */
	public DownloadNotificationCenter() {
		UpdateEnvironment.getSharedUpdateEnvironment();
		new NUNotificationCenter();

	}

	public void InstallProducts(Updater sampleUpdater) {

		// Not a dry run, so the updater really downloads and installs, unlike the dry-run count in
		// UpdateCounter.
		sampleUpdater.setIsDryRun(false);
		NUNotificationCenter.AddObserver(
				this,
				Notifications.NUNotificationDownloadActionStartingDownload);

		NUNotificationCenter.AddObserver(this,
				Notifications.NUNotificationActionItemProcessed);

		NUNotificationCenter.AddObserver(this,
				Notifications.NUNotificationDownloadActionStartingInstall);

		NUNotificationCenter.AddObserver(this,
				Notifications.NUNotificationUpdateCancelled);
		NUNotificationCenter.AddObserver(this,
				Notifications.NUNotificationGoodbyeStarting);
		NUNotificationCenter.AddObserver(this,
				Notifications.NUNotificationUpdateError);

		// Runs to completion here; the observers are then removed in reverse order of
		// registration.
		sampleUpdater.update();
		NUNotificationCenter.deleteObserver(this,
				Notifications.NUNotificationUpdateError);
		NUNotificationCenter.deleteObserver(this,
				Notifications.NUNotificationGoodbyeStarting);
		NUNotificationCenter.deleteObserver(this,
				Notifications.NUNotificationUpdateCancelled);
		NUNotificationCenter.deleteObserver(this,
				Notifications.NUNotificationDownloadActionStartingInstall);
		NUNotificationCenter.deleteObserver(this,
				Notifications.NUNotificationActionItemProcessed);
		NUNotificationCenter.deleteObserver(this,
				Notifications.NUNotificationDownloadActionStartingDownload);
	}

	/**
	 * Tallies the pending download items: one count per item, with sizes summed over product,
	 * license and license signature parts. Example: items of (product 1000, license 20) and
	 * (product 500) give count 2 and size 1520. A count of 0 clears all four phase flags and sets
	 * runInstall; otherwise message 0 goes to checkForUpdatesHeandler. It returns early when no
	 * phase is set or no activity exists.
	 */
	@Override
	public void NUNotificationUpdateError(NotificationParam param) {
		if (UpdateMenager.currentUpdatesPhase == null)
			return;
		int count = 0;
		double size = 0;

		ArrayList<DownloadItem> downloadItems = UpdateMenager.listDownloadAction;
		if (UpdateMenager.getInstance().sampleActivityinstance == null)
			return;
		for (DownloadItem item : downloadItems) {
			count++;
			if (null != item.itemProduct)
				size = size + item.itemProduct.size;
			if (null != item.itemLicenes) {
				size = size + item.itemLicenes.size;
			}
			if (null != item.itemLicenesSignature) {
				size = size + item.itemLicenesSignature.size;
			}

		}
		UpdateMenager.getInstance().setUpdateCount(count);
		UpdateMenager.getInstance().setUpdateSize(size);
		UpdateMenager.setIsCheckForUpdatesStart(false);
		UpdateMenager.setIsCheckForUpdatesFinish(true);
		if (count == 0) {
			UpdateMenager.setIsCheckForUpdatesStart(false);
			UpdateMenager.setIsUpdatingStart(false);
			UpdateMenager.setIsCheckForUpdatesFinish(false);
			UpdateMenager.setIsUpdatingFinish(false);
			UpdateMenager.getInstance().currentUpdater.runInstall = true;
		} else
			UpdateMenager.getInstance().sampleActivityinstance.checkForUpdatesHeandler
					.sendEmptyMessage(0);
	}

	/**
	 * Item shown as active; shared with the progress thread and null until the first download
	 * starts.
	 */
	private DownloadItem currentDawnloadItem = null;

	@Override
	public void NUNotificationDownloadActionStartingDownload(
			NotificationParam param) {
		if (param != null) {
			DownloadAction action = (DownloadAction) param.obj;
			// Finds the list entry that matches the action's package name.
			DownloadItem dItem = DownloadItem.getItembyPakageName(
					UpdateMenager.listDownloadAction, (ActionItem) param.obj);
			if (isNotCancel) {
				// Moving on to a different item first marks the previous one with phase 7.
				if (currentDawnloadItem != null
						&& !currentDawnloadItem.equals(dItem)) {
					currentDawnloadItem.ActionPhaseProccess = 7;
					sendMessageOnChangeText();
				}
				currentDawnloadItem = dItem;
				// No display name of its own (the package name) marks the product download and is the only case that
				// starts a progress thread. "License" gets phase 3 and any other name gets phase
				// 5.
				if (action.getDisplayName().equals(action.packageName)) {
					runProgress = true;
					currentDawnloadItem.ActionPhaseProccess = 0;
					// The thread polls the action's progress every 400 ms until it completes, is
					// stopped or is cancelled.
					Thread rProgress = new Thread(
							new RunnableProggressDownload(action),
							"RunnableProggressDownload");

					rProgress.start();
				} else {

					currentDawnloadItem = dItem;
					if (action.getDisplayName().equals("License")) {
						currentDawnloadItem.ActionPhaseProccess = 3;
					} else {
						currentDawnloadItem.ActionPhaseProccess = 5;
					}
				}
				sendMessageOnChangeText();
			}

		}

	}

	/**
	 * Marks the current item as installing (phase 1) and shows its progress bar as full.
	 */
	@Override
	public void NUNotificationDownloadActionStartingInstall(
			NotificationParam param) {
		if (param == null)
			return;

		DownloadAction obj = (DownloadAction) param.obj;
		if (isNotCancel) {
			if (currentDawnloadItem != null) {
				currentDawnloadItem.ActionPhaseProccess = 1;
				if (UpdateMenager.getInstance().sampleActivityinstance != null
						&& currentDawnloadItem != null) {

					UpdateMenager.getInstance().listAdapler.setProggress(
							currentDawnloadItem, 1000);

					sendMessageOnChangeText();

				}
			}
		}
	}

	/**
	 * Stops the progress thread, then sets the finishing phase: 2 for the product, after
	 * converting its downloaded plist into the property file; 4 for a license; 6 otherwise. Any
	 * exception, such as from the cast or the path parsing, is swallowed.
	 */
	@Override
	public void NUNotificationActionItemProcessed(NotificationParam param) {
		Object obj = param.obj;
		try {

			if (obj != null) {
				DownloadAction action = (DownloadAction) param.obj;
				runProgress = false;

				if (isNotCancel) {

					if (action.getDisplayName().equals(action.packageName)) {
						currentDawnloadItem.ActionPhaseProccess = 2;
						UpdateMenager
								.convertFromPlistToProperty(
										action.getFile().getPath(),
										ApplicationPDB.getPropertFileName());
					} else if (action.getDisplayName().trim().equals("License")) {
						currentDawnloadItem.ActionPhaseProccess = 4;

						String componentfileName = action.getFile().getPath();
						// Takes the file name after "Licenses/" without ".plist"; for
						// ".../Licenses/abc.plist" this gives "abc".
						int index = componentfileName.indexOf("Licenses/");
						componentfileName = componentfileName.substring(index);
						componentfileName = componentfileName.replace(
								"Licenses/", "");
						componentfileName = componentfileName.replace(".plist",
								"");
						UpdateMenager.convertFromPlistToProperty(
								ApplicationPDB.getComponenLicenses(),
								componentfileName);
					} else {
						currentDawnloadItem.ActionPhaseProccess = 6;
					}

					if (UpdateMenager.getInstance().sampleActivityinstance != null
							&& currentDawnloadItem != null) {

						UpdateMenager.getInstance().listAdapler.setProggress(
								currentDawnloadItem, 1000);

						sendMessageOnChangeText();
					}

				}
			}
		} catch (Exception ex) {
			ex.getMessage();
		}

	}

	@Override
	public void NUNotificationUpdateCancelled(NotificationParam param) {
		isNotCancel = false;
	}

	/**
	 * Final step: the current item gets phase 7 and a full progress bar.
	 */
	@Override
	public void NUNotificationGoodbyeStarting(NotificationParam param) {
		if (currentDawnloadItem != null) {
			currentDawnloadItem.ActionPhaseProccess = 7;
			if (null != UpdateMenager.getInstance().listAdapler) {
				UpdateMenager.getInstance().listAdapler.setProggress(
						currentDawnloadItem, 1000);
				sendMessageOnChangeText();
			}
		}
	}

	/**
	 * Needs currentDawnloadItem to be set; sends nothing while the adapter or activity is missing.
	 */
	public void sendMessageOnChangeText() {
		if (UpdateMenager.getInstance().listAdapler != null
				&& UpdateMenager.getInstance().sampleActivityinstance != null) {
			Message msgSetText = new Message();
			// The receiver gets the phase in arg1 and the item in obj.
			msgSetText.arg1 = currentDawnloadItem.ActionPhaseProccess;
			msgSetText.obj = currentDawnloadItem;
			UpdateMenager.getInstance().sampleActivityinstance.setTextDetailHandler
					.sendMessage(msgSetText);

		}
	}

	/**
	 * Pushes the download progress of one action to the list adapter, scaled to 0–1000, until
	 * progress reaches exactly 1.0.
	 */
	class RunnableProggressDownload implements Runnable {

		DownloadAction currentAcction = null;

		public RunnableProggressDownload(DownloadAction action) {
			currentAcction = action;
		}

		public synchronized void run() {

			while (currentAcction.Progress() != (float) 1
					&& runProgress == true && isNotCancel) {

				if (UpdateMenager.getInstance().sampleActivityinstance != null) {
					if (currentAcction != null) {
						int proggressV = 0;

						// A fraction of 0.375 becomes 375.
						proggressV = (int) (currentAcction.Progress() * 1000);
						if (currentDawnloadItem == null
								|| null == UpdateMenager.getInstance().listAdapler) {
							break;
						}
						UpdateMenager.getInstance().listAdapler.setProggress(
								currentDawnloadItem, proggressV);

					}
				}

				try {
					// run() is synchronized, so this waits on the runnable's own monitor and
					// serves as a 400 ms pause.
					wait(400);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
