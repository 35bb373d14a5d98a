/*
 * Lists the entries of the folder at file, sorted by name with one per line, and uploads that text
 * as the body of an "upload" request.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.io.File;
import java.util.Arrays;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.NetupdateRequest;

/**
 * Uploads the names of the files (databases) in the folder named by its iphone-file, one a
 * line; a missing folder gives an empty list.
 */
public class EnumerateDatabaseAction extends DataObjectActionItem {

	public EnumerateDatabaseAction(Attributes attr) {
		super(attr, "enumerate-databases");
	}

	@Override
	public boolean doPerform() {
		if (isDryRun)
			return true;
		StringBuilder list = new StringBuilder();
		// A null file, a missing folder, or a path that is not a directory all give null here, and
		// an empty body is then uploaded.
		String[] names = file == null ? null : new File(file.getPath()).list();
		if (names != null) {
			// Sorting keeps the list order independent of the file system's order.
			Arrays.sort(names);
			for (String name : names)
				list.append(name).append('\n');
		}
		NetupdateRequest req = requestForAction("upload", Notifications.NUNotificationUploadRequest);
		req.uploadData(list.toString().getBytes());
		runNetupdateRequest(req);
		// On any request error, error 604 is recorded first, then the request's own errors are
		// added, and the action fails.
		if (req.getErrors().size() > 0) {
			addExecutionError(604);
			addErrors(req.getErrors());
			return false;
		}
		return true;
	}
}
