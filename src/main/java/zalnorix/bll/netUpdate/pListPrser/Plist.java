/*
 * Turns XML plist text into nested Java collections. fromXml encodes the string as UTF-8 and lets
 * dd-plist parse it. toJava then walks the tree, rebuilding dictionaries and arrays and leaving
 * every other value to dd-plist's own conversion.
 */
package zalnorix.bll.netUpdate.pListPrser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

/**
 * Reads an XML plist into plain Java values (Map, List, String, Integer, Double, Boolean, Date),
 * handing the parsing on to dd-plist.
 */
public class Plist
{
	public static Map<String, Object> fromXml(String xml) throws XmlParseException
	{
		try
		{
			NSObject root = PropertyListParser.parse(xml.getBytes("UTF-8"));
			// The root must be a dictionary. A root of any other kind fails this cast inside the
			// try, so it ends as an XmlParseException, like any parse error.
			return (Map<String, Object>) toJava(root);
		}
		catch (Exception e)
		{
			throw new XmlParseException("Can't parse plist", e);
		}
	}

	private static Object toJava(NSObject object)
	{
		if (object instanceof NSDictionary)
		{
			// LinkedHashMap keeps entries in the order dd-plist yields them.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet())
				map.put(entry.getKey(), toJava(entry.getValue()));
			return map;
		}
		if (object instanceof NSArray)
		{
			List<Object> list = new ArrayList<Object>();
			for (NSObject item : ((NSArray) object).getArray())
				list.add(toJava(item));
			return list;
		}
		// Leaves such as strings, numbers, dates and booleans use dd-plist's own conversion.
		return object.toJavaObject();
	}
}
