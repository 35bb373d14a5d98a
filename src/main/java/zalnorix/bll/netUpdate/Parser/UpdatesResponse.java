/*
 * Collects the phases of an updates reply in document order. Each phase element gets an
 * ActionPhase that is pushed as the current delegate, so the events inside that element go to it.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Updater;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;

/**
 * Handles the updates response: each phase element becomes an ActionPhase that parses its own
 * actions. A reply with no phase ends the update loop.
 */
public class UpdatesResponse extends ProtocolParser {

	private ArrayList<ActionPhase> actionPhases = new ArrayList<ActionPhase>();

	public UpdatesResponse(byte[] data, Updater upd) {
		super(data, upd);
	}

	public ArrayList<ActionPhase> getActionPhases() {
		return actionPhases;
	}

	public void startElement(XMLParser pars, String namespace, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("phase")) {
			ArrayList<String> required = new ArrayList<String>();
			required.add("name");
			// A phase without a name throws SAXException and stops the parse.
			pars.testAttribute(atts, localName, required);
			ActionPhase phase = new ActionPhase(atts.getValue("name"));
			actionPhases.add(phase);
			// The phase is pushed before the call to super, so the next event inside the element
			// goes to the phase.
			pars.PushDelegate(phase);
		}
		// ProtocolParser also sees every start element, including phase elements, for the handling
		// it shares.
		super.startElement(pars, namespace, localName, qName, atts);
	}
}
