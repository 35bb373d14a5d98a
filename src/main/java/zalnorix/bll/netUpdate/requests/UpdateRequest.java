/*
 * Builds the request that asks for an update's next action phases, with the update id, sequence
 * number and dry-run flag.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the next set of action phases of an update; sequenceId counts the requests from 1.
 */
public class UpdateRequest extends BaseRequest {

	private int sequenceId;

	public UpdateRequest(int sequenceId, String updateId) {
		this.sequenceId = sequenceId;
		this.updateId = updateId;
	}

	public void _generateXML() throws IOException {
		xmlWriter.writeXMLHead("UTF-8");
		List<String[]> attributes = new ArrayList<String[]>();
		attributes.add(UPDATE_ID_ATTR());
		attributes.add(new String[] { "sequence-id", Integer.toString(sequenceId) });
		attributes.add(DRYRUN_ATTR());
		// An empty element is enough, since every value travels in the attributes.
		xmlWriter.writeEmptyTag("updates", attributes);
	}
}
