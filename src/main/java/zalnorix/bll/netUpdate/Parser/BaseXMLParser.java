/*
 * Acts as a SAX handler whose events go to the delegate on top of a stack. Nested elements are
 * handled by pushing a child delegate and popping it at the element's end, so the handler for the
 * innermost element receives each event.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that hands each event on to the delegate on top of its stack. An element's delegate
 * pushes the delegate of a child element and pops itself at its own end tag.
 */
public abstract class BaseXMLParser extends DefaultHandler {

	/**
	 * Each callback receives the XMLParser, so a delegate can push or pop delegates and check
	 * attributes during the parse.
	 */
	public interface XMLParserInterface {
		void startDocument() throws SAXException;

		void endDocument() throws SAXException;

		void startElement(XMLParser parser, String uri, String localName, String qName, Attributes attributes) throws SAXException;

		void endElement(XMLParser parser, String uri, String localName, String qName) throws SAXException;

		void characters(XMLParser parser, char[] ch, int start, int length) throws SAXException;
	}

	private Stack<XMLParserInterface> delegates = new Stack<XMLParserInterface>();

	public void PushDelegate(XMLParserInterface delegate) {
		delegates.push(delegate);
	}

	/**
	 * Popping an empty stack does nothing.
	 */
	public void PopDelegate() {
		if (!delegates.isEmpty())
			delegates.pop();
	}

	protected XMLParserInterface currentDelegate() {
		// With no delegate, subclasses skip the event, so it is dropped.
		return delegates.isEmpty() ? null : delegates.peek();
	}
}
