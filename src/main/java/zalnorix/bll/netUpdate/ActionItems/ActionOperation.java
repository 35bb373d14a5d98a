/*
 * Wraps an ActionItem as a Runnable, so that run simply calls the item's perform on whatever
 * thread runs it.
 */
package zalnorix.bll.netUpdate.ActionItems;

/**
 * Runs one action item on its own thread (see ActionPhase.performWithUpdater).
 */
public class ActionOperation implements Runnable {

	private ActionItem item;

	public ActionOperation(ActionItem item) {
		this.item = item;
	}

	public void run() {
		item.perform();
	}
}
