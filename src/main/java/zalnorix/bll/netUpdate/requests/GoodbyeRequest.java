/*
 * Builds the goodbye request that closes an update. It carries the update id and dry-run
 * attributes. When a readable log file was named, it also carries a log element holding that
 * file's contents as text.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalnorix.bll.netUpdate.UpdateEnvironment;

/**
 * Ends an update. After errors the update's log file, if any, goes with it, and the request is
 * written to a temporary file (xmlPath) instead of memory.
 */
public class GoodbyeRequest extends BaseRequest {

	/**
	 * Stays null with the one-argument constructor, and then no log element is written.
	 */
	private String logFile;

	public GoodbyeRequest(String updateId) {
		this.updateId = updateId;
	}

	public GoodbyeRequest(String logFile, String updateId) {
		this.logFile = logFile;
		this.updateId = updateId;
		// Only this constructor sets xmlPath, so only requests that carry a log are written to a
		// file.
		this.xmlPath = UpdateEnvironment.getSharedUpdateEnvironment().temporaryFileWithExtension("xml");
	}

	public void _generateXML() throws IOException {
		xmlWriter.writeXMLHead("UTF-8");
		List<String[]> attributes = new ArrayList<String[]>();
		attributes.add(UPDATE_ID_ATTR());
		attributes.add(DRYRUN_ATTR());
		xmlWriter.writeStartTag("goodbye", attributes);
		if (logFile != null && new File(logFile).isFile()) {
			FileInputStream in = new FileInputStream(logFile);
			byte[] log = new byte[(int) new File(logFile).length()];
			int read = 0;
			// A single read may return fewer bytes than asked for, so reading loops until the
			// buffer is full. An early end of stream stops it.
			while (read < log.length) {
				int n = in.read(log, read, log.length - read);
				if (n < 0)
					break;
				read += n;
			}
			in.close();
			xmlWriter.writeStartTag("log");
			// Only the bytes actually read are decoded, as UTF-8.
			xmlWriter.writeText(new String(log, 0, read, "UTF-8"));
			xmlWriter.writeCloseTag("log");
		}
		xmlWriter.writeCloseTag("goodbye");
	}
}
