/*
 * Stand-in: part of StubServer (see there). Plays the update (netupdate) server, not the real
 * service. It answers from the folder <dataDir>/updates and from what the client sends:
 *   Components/<id>.component/  a component folder, offered as a zip download (package <id>)
 *   Licenses/<id>.plist         a licence file, offered as a download named "License" (package <id>)
 *   upload                      device file names (e.g. Components/x.component/notes.txt), one a line, to upload
 *   delete                      device file names, one a line, to delete
 * hello gives a new update id; the first updates request of an update answers a "Main Phase" of
 * the downloads and a "Housekeeping" phase of the uploads and deletes, leaving out items already
 * completed; later updates requests answer no phase. What the client reports is kept in public
 * lists for tests. Errors are non-2xx replies of type text/x-netupdate-exception.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * A client calls hello, then updates with the returned update-id, then download or upload and the
 * completed, processed or failed reports by uuid, and finally goodbye, which retires the
 * update-id. An update-id or uuid that was never handed out gets status 500, and a uuid counts
 * only after some updates reply has offered it. Uuids are derived from the device file name, so a
 * name keeps the same uuid across updates, and a completed uuid stays completed for the handler's
 * life. Every failure while answering, including a malformed or wrongly rooted XML body, becomes
 * an exception reply.
 */
public class UpdateHandler implements HttpHandler
{
	public static final String EXCEPTION_TYPE = "text/x-netupdate-exception";

	private final File dataDir;
	private final File updatesDir;

	/** What the client sent, in order: action names, and the uuid of each report. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> completed = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> processed = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> failed = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> downloads = Collections.synchronizedList(new ArrayList<String>());
	/** Upload bodies by uuid. */
	public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	/** Bodies of rpc-result and goodbye requests. */
	public final List<String> rpcResults = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> goodbyes = Collections.synchronizedList(new ArrayList<String>());
	/** When set, a download waits for it before answering (lets a test cancel mid-download). */
	public volatile CountDownLatch downloadGate;

	private final Set<String> updateIds = Collections.synchronizedSet(new HashSet<String>());
	private int lastUpdateId;
	/** Device file name of each uuid offered so far. */
	private final Map<String, String> offered = Collections.synchronizedMap(new HashMap<String, String>());

	public UpdateHandler(File dataDir)
	{
		this.dataDir = dataDir;
		this.updatesDir = new File(dataDir, "updates");
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		String uuid = queryValue(exchange.getRequestURI().getRawQuery(), "uuid");
		byte[] body = StubServer.readBody(exchange);
		requests.add(action);
		try
		{
			if (action.equals("hello"))
				hello(exchange, root(body, "hello"));
			else if (action.equals("updates"))
				updates(exchange, root(body, "updates"));
			else if (action.equals("download"))
				download(exchange, uuid);
			else if (action.equals("completed") || action.equals("processed") || action.equals("failed"))
				report(exchange, action, uuid);
			else if (action.equals("upload"))
			{
				knownUuid(uuid);
				uploads.put(uuid, body);
				StubServer.send(exchange, 200, "text/plain", new byte[0]);
			}
			else if (action.equals("rpc-result"))
			{
				root(body, "rpc-result");
				rpcResults.add(new String(body, StandardCharsets.UTF_8));
				StubServer.send(exchange, 200, "text/plain", new byte[0]);
			}
			else if (action.equals("goodbye"))
			{
				String updateId = root(body, "goodbye").getAttribute("update-id");
				if (!updateIds.remove(updateId))
					throw new IllegalArgumentException("unknown update-id " + updateId);
				goodbyes.add(new String(body, StandardCharsets.UTF_8));
				StubServer.send(exchange, 200, "text/plain", new byte[0]);
			}
			else
				sendException(exchange, 404, "unknown request " + action);
		}
		catch (Exception e)
		{
			sendException(exchange, 500, e.getMessage());
		}
	}

	private void hello(HttpExchange exchange, Element hello) throws IOException
	{
		String updateId;
		synchronized (this)
		{
			updateId = Integer.toString(++lastUpdateId);
		}
		updateIds.add(updateId);
		String model = "";
		if (hello.getElementsByTagName("android-data").getLength() > 0)
			model = ((Element) hello.getElementsByTagName("android-data").item(0)).getAttribute("model");
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hello update-id=\"" + updateId + "\">"
				+ "<device type=\"" + escape(model) + "\"/><server-time time=\"" + System.currentTimeMillis() / 1000 + "\"/></hello>";
		StubServer.send(exchange, 200, "text/xml", reply.getBytes(StandardCharsets.UTF_8));
	}

	private void updates(HttpExchange exchange, Element updates) throws IOException
	{
		if (!updateIds.contains(updates.getAttribute("update-id")))
			throw new IllegalArgumentException("unknown update-id " + updates.getAttribute("update-id"));
		StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updates>");
		if (updates.getAttribute("sequence-id").equals("1"))
		{
			StringBuilder main = new StringBuilder();
			for (File component : list(new File(updatesDir, "Components")))
			{
				if (!component.isDirectory() || !component.getName().endsWith(".component"))
					continue;
				String name = "Components/" + component.getName();
				if (offer(name) == null)
					continue;
				main.append("<download uuid=\"").append(uuidOf(name)).append("\" action=\"install\" changed=\"yes\" size=\"")
						.append(zip(component).length).append("\" package-name=\"").append(escape(component.getName().replace(".component", "")))
						.append("\"><iphone-file location=\"Components\" name=\"").append(escape(name))
						.append("\" install-style=\"zip\" unzipped-size=\"").append(sizeOf(component)).append("\"/></download>");
			}
			for (File licence : list(new File(updatesDir, "Licenses")))
			{
				String name = "Licenses/" + licence.getName();
				if (!licence.isFile() || offer(name) == null)
					continue;
				main.append("<download uuid=\"").append(uuidOf(name)).append("\" action=\"install\" changed=\"yes\" size=\"")
						.append(licence.length()).append("\" package-name=\"").append(escape(licence.getName().replace(".plist", "")))
						.append("\" display-name=\"License\"><iphone-file location=\"Licenses\" name=\"").append(escape(name)).append("\"/></download>");
			}
			StringBuilder housekeeping = new StringBuilder();
			for (String name : lines(new File(updatesDir, "upload")))
			{
				if (offer(name) != null)
					housekeeping.append("<upload uuid=\"").append(uuidOf(name)).append("\" changed=\"yes\" size=\"0\"><iphone-file location=\"\" name=\"")
							.append(escape(name)).append("\"/></upload>");
			}
			for (String name : lines(new File(updatesDir, "delete")))
			{
				if (offer(name) != null)
					housekeeping.append("<delete uuid=\"").append(uuidOf(name)).append("\"><iphone-file location=\"\" name=\"")
							.append(escape(name)).append("\"/></delete>");
			}
			if (main.length() > 0)
				reply.append("<phase name=\"Main Phase\">").append(main).append("</phase>");
			if (housekeeping.length() > 0)
				reply.append("<phase name=\"Housekeeping\">").append(housekeeping).append("</phase>");
		}
		reply.append("</updates>");
		StubServer.send(exchange, 200, "text/xml", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange exchange, String uuid) throws Exception
	{
		String name = knownUuid(uuid);
		File source = new File(updatesDir, name);
		if (!source.exists())
			throw new IllegalArgumentException("no data for " + name);
		downloads.add(uuid);
		CountDownLatch gate = downloadGate;
		if (gate != null)
			gate.await(30, TimeUnit.SECONDS);
		StubServer.send(exchange, 200, "application/octet-stream", source.isDirectory() ? zip(source) : Files.readAllBytes(source.toPath()));
	}

	private void report(HttpExchange exchange, String action, String uuid) throws IOException
	{
		knownUuid(uuid);
		(action.equals("completed") ? completed : action.equals("processed") ? processed : failed).add(uuid);
		StubServer.send(exchange, 200, "text/plain", new byte[0]);
	}

	/** Returns the uuid to offer for a device file name, or null once it has been completed. */
	private String offer(String name)
	{
		String uuid = uuidOf(name);
		if (completed.contains(uuid))
			return null;
		offered.put(uuid, name);
		return uuid;
	}

	private String knownUuid(String uuid)
	{
		String name = uuid == null ? null : offered.get(uuid);
		if (name == null)
			throw new IllegalArgumentException("unknown uuid " + uuid);
		return name;
	}

	private static String uuidOf(String name)
	{
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
	}

	private static Element root(byte[] body, String name) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		if (!root.getTagName().equals(name))
			throw new IllegalArgumentException("expected <" + name + "> but got <" + root.getTagName() + ">");
		return root;
	}

	/** A folder zips to one top-level entry of its own name. */
	private static byte[] zip(File folder) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addToZip(zip, folder, folder.getName());
		zip.close();
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException
	{
		if (file.isDirectory())
		{
			zip.putNextEntry(new ZipEntry(entryName + "/"));
			zip.closeEntry();
			for (File child : list(file))
				addToZip(zip, child, entryName + "/" + child.getName());
		}
		else
		{
			zip.putNextEntry(new ZipEntry(entryName));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
	}

	private static long sizeOf(File file)
	{
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		for (File child : list(file))
			size += sizeOf(child);
		return size;
	}

	private static List<File> list(File folder)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return new ArrayList<File>();
		Arrays.sort(files);
		return Arrays.asList(files);
	}

	private static List<String> lines(File file) throws IOException
	{
		List<String> result = new ArrayList<String>();
		if (file.isFile())
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
				if (line.trim().length() > 0)
					result.add(line.trim());
		return result;
	}

	private static String queryValue(String query, String key)
	{
		if (query == null)
			return null;
		for (String pair : query.split("[;&]"))
			if (pair.startsWith(key + "="))
				return pair.substring(key.length() + 1).replace("%3b", ";").replace("%2f", "/").replace("%3f", "?").replace("%25", "%");
		return null;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void sendException(HttpExchange exchange, int status, String description) throws IOException
	{
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<exception description=\"" + escape(String.valueOf(description)) + "\"/>";
		StubServer.send(exchange, status, EXCEPTION_TYPE, reply.getBytes(StandardCharsets.UTF_8));
	}
}
