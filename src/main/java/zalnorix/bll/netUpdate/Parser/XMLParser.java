/*
 * Passes each SAX event to the delegate on top of the stack, or drops it when the stack is empty.
 * It also provides the attribute checks and the program and property handling that delegates call.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Updater;
import zalnorix.bll.netUpdate.NULog.NULog;

/**
 * The parser factory is not namespace-aware, so localName arrives empty: the delegates get the
 * qualified name in its place.
 */
public class XMLParser extends BaseXMLParser {

	@Override
	public void startDocument() throws SAXException {
		if (currentDelegate() != null)
			currentDelegate().startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		if (currentDelegate() != null)
			currentDelegate().endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// qName is passed twice, so delegates compare names against the qualified name, such as
		// "phase".
		if (currentDelegate() != null)
			currentDelegate().startElement(this, uri, qName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (currentDelegate() != null)
			currentDelegate().endElement(this, uri, qName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (currentDelegate() != null)
			currentDelegate().characters(this, ch, start, length);
	}

	/**
	 * Fails the parse when the element lacks one of the required attributes.
	 */
	public void testAttribute(Attributes attributes, String element, ArrayList<String> required) throws SAXException {
		// The attributes are checked in list order, and the first missing one stops the parse with
		// its name in the message.
		for (String name : required) {
			if (attributes.getValue(name) == null)
				throw new SAXException("Element <" + element + "> has no attribute " + name);
		}
	}

	public void ProcessProgram(Attributes atts) throws SAXException {
		ArrayList<String> required = new ArrayList<String>();
		required.add("name");
		testAttribute(atts, "program", required);
		// The version is optional, and a missing one is logged as "null".
		NULog.NULogWriter("Server program %@ version %@", atts.getValue("name"), atts.getValue("version"));
	}

	/**
	 * A property without a set goes to the text properties.
	 */
	public void ProcessProperty(Attributes atts, Updater updater) throws SAXException {
		ArrayList<String> required = new ArrayList<String>();
		required.add("key");
		required.add("value");
		testAttribute(atts, "property", required);
		String set = atts.getValue("set");
		// The value is passed first, then the key, then the set name; when set is absent,
		// Updater.textProperlySet is used.
		updater.setPropertyForKeyInSet(atts.getValue("value"), atts.getValue("key"), set == null ? Updater.textProperlySet() : set);
	}
}
