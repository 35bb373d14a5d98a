/*
 * Builds the rpc-result request from an RPCItem after its call has run. The uuid and numeric
 * result go in attributes.
 */
package zalnorix.bll.netUpdate.requests;

import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalnorix.bll.netUpdate.ActionItems.RPCItem;

/**
 * Reports the result of one RPC; result data, if any, goes base64-encoded in the element text.
 */
public class RPCResultReport extends BaseRequest {

	private RPCItem rpc;

	public RPCResultReport(RPCItem rpc) {
		this.rpc = rpc;
	}

	public void _generateXML() throws IOException {
		xmlWriter.writeXMLHead("UTF-8");
		List<String[]> attributes = new ArrayList<String[]>();
		attributes.add(new String[] { "uuid", rpc.uuid });
		attributes.add(new String[] { "result", Integer.toString(rpc.result) });
		xmlWriter.writeStartTag("rpc-result", attributes);
		// With no resultData the element is left empty. NO_WRAP keeps the base64 on one line.
		if (rpc.resultData != null)
			xmlWriter.writeText(Base64.encodeToString(rpc.resultData, Base64.NO_WRAP));
		xmlWriter.writeCloseTag("rpc-result");
	}
}
