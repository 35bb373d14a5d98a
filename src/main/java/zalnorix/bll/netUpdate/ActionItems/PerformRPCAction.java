/*
 * An action type whose doPerform always succeeds, including on a dry run, and which touches no
 * files.
 */
package zalnorix.bll.netUpdate.ActionItems;

import org.xml.sax.Attributes;

/**
 * An action made only of RPCs: ActionItem.perform runs its rpc elements once doPerform succeeds.
 */
public class PerformRPCAction extends DataObjectActionItem {

	public PerformRPCAction(Attributes attr) {
		super(attr, "perform-rpc");
	}

	@Override
	public boolean doPerform() {
		return true;
	}
}
