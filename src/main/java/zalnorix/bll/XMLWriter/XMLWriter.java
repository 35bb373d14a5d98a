/*
 * Writes XML straight to the stream, one fragment per call, with no buffering and no check that
 * tags are nested properly. Start, empty and close tags, and text, are written in the order the
 * caller issues them. Element and attribute names go out as given, while text and attribute values
 * pass through escape. Every string is encoded as US-ASCII before writing.
 */
package zalnorix.bll.XMLWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes an XML document to a stream. Attributes are {name, value} pairs. Characters outside
 * ASCII are written as character references, so the text fits any declared encoding.
 */
public class XMLWriter {

	private OutputStream out;

	public XMLWriter(OutputStream out) {
		this.out = out;
	}

	public void writeXMLHead(String encoding) throws IOException {
		write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
	}

	public void writeStartTag(String name) throws IOException {
		writeTag(name, null, false);
	}

	public void writeStartTag(String name, String[] attribute) throws IOException {
		// singletonList wraps the single {name, value} pair, so it follows the same path as the
		// list overloads.
		writeTag(name, java.util.Collections.singletonList(attribute), false);
	}

	public void writeStartTag(String name, List<String[]> attributes) throws IOException {
		writeTag(name, attributes, false);
	}

	public void writeEmptyTag(String name, String[] attribute) throws IOException {
		writeTag(name, java.util.Collections.singletonList(attribute), true);
	}

	public void writeEmptyTag(String name, List<String[]> attributes) throws IOException {
		writeTag(name, attributes, true);
	}

	public void writeCloseTag(String name) throws IOException {
		write("</" + name + ">");
	}

	public void writeText(String text) throws IOException {
		write(escape(text));
	}

	private void writeTag(String name, List<String[]> attributes, boolean isEmpty) throws IOException {
		StringBuilder tag = new StringBuilder("<").append(name);
		if (attributes != null) {
			for (String[] attribute : attributes) {
				// Element 0 is the name, written without escaping; element 1 is the value, which
				// is escaped.
				tag.append(' ').append(attribute[0]).append("=\"").append(escape(attribute[1])).append('"');
			}
		}
		tag.append(isEmpty ? "/>" : ">");
		write(tag.toString());
	}

	private static String escape(String text) {
		// A null text or attribute value writes nothing.
		if (text == null)
			return "";
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': result.append("&amp;"); break;
			case '<': result.append("&lt;"); break;
			case '>': result.append("&gt;"); break;
			case '"': result.append("&quot;"); break;
			default:
				// Characters above '~' and control characters other than newline, CR and tab
				// become decimal references. For example, é (233) is written as "&#233;" and DEL
				// (127) as "&#127;".
				if (c > 0x7e || (c < 0x20 && c != '\n' && c != '\r' && c != '\t'))
					result.append("&#").append((int) c).append(';');
				else
					result.append(c);
			}
		}
		return result.toString();
	}

	private void write(String text) throws IOException {
		out.write(text.getBytes("US-ASCII"));
	}
}
