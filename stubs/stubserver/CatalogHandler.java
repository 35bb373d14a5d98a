/*
 * Stand-in: part of StubServer (see there). Plays the catalog and account JSON calls; it is not the
 * real service.
 *
 * Reads dataDir/catalog.json: {"name", "description", "categories": [...], "groups": [...],
 * "products": [...]}, served as the product list. Optional dataDir/accounts.json:
 * {"accounts": {"<account id>": "<password>"}, "country_codes": [...], "country_names": {...},
 * "state_names": {...}}. Accounts can also be added with addAccount or created through the app.
 * Buying, renewing, trying and auto-renew answer card-declined unless a test sets paid; serial
 * activation, like any licence server, always refuses. Errors are
 * {"error": {"type", "details", "description"}}, success carries "success": 1.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Each request merges its query and form body into one map, with body values winning on a shared
 * name, and is answered under the handler's lock. The accounts, profiles, session tokens and
 * purchase changes therefore live only in this handler's memory and are shared by all requests.
 * catalog.json and accounts.json are reread on every request, but a password from the file never
 * replaces one already held. Purchase changes are laid over the freshly read product each time it
 * is served. Any exception while answering becomes a system error, still sent with status 200.
 */
public class CatalogHandler implements HttpHandler
{
	private final File dataDir;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, JSONObject> infos = new HashMap<String, JSONObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** Product fields changed by purchases, by product id, laid over catalog.json. */
	private final Map<String, JSONObject> bought = new HashMap<String, JSONObject>();

	/** A test sets this to let buying, renewing, trying and auto-renew go through. */
	public volatile boolean paid = false;

	public CatalogHandler(File dataDir)
	{
		this.dataDir = dataDir;
	}

	public synchronized void addAccount(String accountId, String password)
	{
		passwords.put(accountId, password);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(StubServer.readBody(exchange), "UTF-8")));
		JSONObject reply;
		try
		{
			reply = answer(action, params);
		}
		catch (Exception e)
		{
			reply = error("system", "The server could not handle the request.");
		}
		StubServer.send(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
	}

	private synchronized JSONObject answer(String action, Map<String, String> params) throws IOException, JSONException
	{
		loadAccounts();
		if (action.equals("products"))
			return products();
		if (action.equals("authenticate"))
		{
			String id = params.get("account_id");
			if (id == null || !passwords.containsKey(id) || !passwords.get(id).equals(params.get("password")))
				return error("system", "The email address or password you entered is incorrect.");
			String token = UUID.randomUUID().toString();
			tokens.put(token, id);
			return success().put("authen_token", token);
		}
		if (action.equals("create-account"))
		{
			String id = params.get("account_id");
			if (id == null || id.length() == 0 || params.get("password") == null)
				return error("system", "An email address and a password are needed.");
			if (passwords.containsKey(id))
				return error("system", "An account with this email address already exists.");
			passwords.put(id, params.get("password"));
			store(info(id), params);
			return success();
		}
		if (action.equals("buy-by-serial"))
			return error("invalid-serial-number-token", "The serial number is not valid.");

		// Everything below needs a session when a token is given.
		String token = params.get("authen_token");
		String account = token == null || token.length() == 0 ? null : tokens.get(token);
		if (token != null && token.length() > 0 && account == null)
			return error("authen-token-expired", "Your session has expired. Please login again.");
		if (action.equals("account-info") || action.equals("update-account-info") || action.equals("update-profile-info"))
		{
			if (account == null)
				return error("authen-token-expired", "Please login to your account.");
			if (action.equals("account-info"))
				return accountInfo(account);
			store(info(account), params);
			return success();
		}
		if (action.equals("buy") || action.equals("try") || action.equals("auto-renew"))
		{
			JSONObject product = product(params.get("product_id"));
			if (product == null)
				return error("unknown-product", "This product is not in the catalog.");
			if (!paid)
				return error("card-declined", "Your card was declined.");
			JSONObject change = bought.containsKey(product.getString("id")) ? bought.get(product.getString("id")) : new JSONObject();
			if (action.equals("auto-renew"))
				change.put("is-auto-renewed", "1".equals(params.get("auto_renew")) ? 1 : 0);
			else
			{
				boolean trial = action.equals("try");
				change.put("enabled", 1);
				change.put("license-type", trial ? "trial" : "subexp");
				change.put("license-expires-on", expires(trial ? product.optInt("trial-length", 30) : 365));
				change.put("trial-available", 0);
				change.put("renewal-available", trial ? 0 : 1);
			}
			bought.put(product.getString("id"), change);
			return success().put("product", product(product.getString("id")));
		}
		return error("system", "Unknown request: " + action);
	}

	private JSONObject products() throws IOException, JSONException
	{
		JSONObject catalog = catalog();
		JSONArray products = new JSONArray();
		for (int i = 0; i < catalog.optJSONArray("products").length(); i++)
			products.put(product(catalog.getJSONArray("products").getJSONObject(i).getString("id")));
		return catalog.put("products", products).put("success", 1);
	}

	private JSONObject product(String id) throws IOException, JSONException
	{
		JSONArray products = catalog().optJSONArray("products");
		for (int i = 0; id != null && products != null && i < products.length(); i++)
		{
			JSONObject product = products.getJSONObject(i);
			if (!product.getString("id").equals(id))
				continue;
			JSONObject change = bought.get(id);
			for (Iterator<String> keys = change == null ? null : change.keys(); keys != null && keys.hasNext();)
			{
				String key = keys.next();
				product.put(key, change.get(key));
			}
			return product;
		}
		return null;
	}

	private JSONObject accountInfo(String account) throws IOException, JSONException
	{
		JSONObject reply = success().put("info", new JSONObject(info(account).toString()));
		JSONObject countries = jsonFile("accounts.json");
		reply.put("country_codes", countries.has("country_codes") ? countries.getJSONArray("country_codes") : new JSONArray());
		reply.put("country_names", countries.has("country_names") ? countries.getJSONObject("country_names") : new JSONObject());
		reply.put("state_names", countries.has("state_names") ? countries.getJSONObject("state_names") : new JSONObject());
		return reply;
	}

	private JSONObject info(String account) throws JSONException
	{
		if (!infos.containsKey(account))
		{
			JSONObject info = new JSONObject().put("account_id", account);
			for (String field : new String[] {"name", "address1", "address2", "city", "zip_code", "country_code", "state_code"})
				info.put(field, "");
			infos.put(account, info.put("profile", new JSONObject()));
		}
		return infos.get(account);
	}

	/** Keeps the sent fields; profile.x goes to profile {x: {value}}, the card number only as its last four digits. */
	private void store(JSONObject info, Map<String, String> params) throws JSONException
	{
		for (Map.Entry<String, String> param : params.entrySet())
		{
			String name = param.getKey();
			if (name.startsWith("profile."))
				info.getJSONObject("profile").put(name.substring(8), new JSONObject().put("value", param.getValue()));
			else if (name.equals("card_number"))
				info.put(name, "XXXX" + param.getValue().substring(Math.max(0, param.getValue().length() - 4)));
			else if (!name.equals("password") && !name.equals("authen_token") && !name.equals("card_cvv")
					&& !name.equals("subscription_id") && !name.equals("account_id"))
				info.put(name, param.getValue());
		}
	}

	private void loadAccounts() throws IOException, JSONException
	{
		JSONObject accounts = jsonFile("accounts.json").optJSONObject("accounts");
		for (Iterator<String> ids = accounts == null ? null : accounts.keys(); ids != null && ids.hasNext();)
		{
			String id = ids.next();
			if (!passwords.containsKey(id))
				passwords.put(id, accounts.getString(id));
		}
	}

	/** A JSON file of the data folder, or an empty object when there is none. */
	private JSONObject jsonFile(String name) throws IOException, JSONException
	{
		File file = new File(dataDir, name);
		return file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")) : new JSONObject();
	}

	private JSONObject catalog() throws IOException, JSONException
	{
		JSONObject catalog = jsonFile("catalog.json");
		for (String name : new String[] {"categories", "groups", "products"})
			if (!catalog.has(name))
				catalog.put(name, new JSONArray());
		return catalog;
	}

	private static String expires(int days)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(System.currentTimeMillis() + days * 24L * 3600 * 1000));
	}

	private static JSONObject success() throws JSONException
	{
		return new JSONObject().put("success", 1);
	}

	private static JSONObject error(String type, String description)
	{
		try
		{
			return new JSONObject().put("error", new JSONObject().put("type", type).put("details", description).put("description", description));
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static Map<String, String> parse(String form) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.length() == 0)
			return params;
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}
}
