/*
 * Deletes the path named by the inherited file field through ApplicationPDB.deleteFiles. Success
 * is judged only by whether the path is gone afterwards.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.io.File;

import org.xml.sax.Attributes;

import zalnorix.bll.ApplicationPDB;

/**
 * Deletes the file or folder named by its iphone-file. A file that is already gone counts as
 * deleted.
 */
public class DeleteAction extends DataObjectActionItem {

	public DeleteAction(Attributes attr) {
		super(attr, "delete");
	}

	@Override
	public boolean doPerform() {
		// A dry run reports success without touching the file system.
		if (isDryRun)
			return true;
		File target = new File(file.getPath());
		ApplicationPDB.deleteFiles(target);
		if (target.exists()) {
			// Execution error 605 is recorded only when the path still exists after the delete.
			addExecutionError(605);
			return false;
		}
		return true;
	}
}
