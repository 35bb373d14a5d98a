/*
 * Creates the HTTP requests for the catalog and account calls and turns their replies into
 * objects. Requests are built here and sent elsewhere, for example by Client. Every POST passes
 * through post, which adds the device's subscription_id unless the list already has one. The
 * product list is the only GET and sends its values in the query. The account calls and the
 * product calls take authen_token from the shared AccountClass instance at the moment the request
 * is built.
 */
package zalnorix.bll;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;

/**
 * Builds the catalog and account requests and reads their JSON replies. Every URL is the catalog
 * host followed by the action. The product list is a GET with its values in the query; every other
 * call is a form POST that carries the device's subscription_id.
 */
public class NetProccess {

	public static HttpUriRequest AuthenticateAccount(String accountID, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account_id", accountID));
		params.add(new BasicNameValuePair("password", password));
		return post("authenticate", params);
	}

	public static HttpUriRequest CreateAccount(String accountID, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account_id", accountID));
		params.add(new BasicNameValuePair("password", password));
		return post("create-account", params);
	}

	/**
	 * The profile values use the dotted names "profile.profession", "profile.specialty" and
	 * "profile.member_id". Apart from that, the request matches the two-argument create-account
	 * call.
	 */
	public static HttpUriRequest CreateAccount(String accountID, String password, String profession, String specialty, String member_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account_id", accountID));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("profile.profession", profession));
		params.add(new BasicNameValuePair("profile.specialty", specialty));
		params.add(new BasicNameValuePair("profile.member_id", member_id));
		return post("create-account", params);
	}

	public static HttpUriRequest GetAccountInfo(String authen_token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authen_token", authen_token));
		return post("account-info", params);
	}

	/** The list already holds authen_token and subscription_id. */
	public static HttpUriRequest UpdateAccountInfo(List<NameValuePair> nameValuePairs) {
		// The list is copied because post may add subscription_id, and the copy keeps that
		// addition out of the caller's list.
		return post("update-account-info", new ArrayList<NameValuePair>(nameValuePairs));
	}

	/** The list already holds authen_token and subscription_id. */
	public static HttpUriRequest UpdateProfileInfo(List<NameValuePair> nameValuePairs) {
		return post("update-profile-info", new ArrayList<NameValuePair>(nameValuePairs));
	}

	public static HttpUriRequest BuyProduct(String productID) {
		return post("buy", productParams(productID));
	}

	public static HttpUriRequest Auto_renewProduct(String productID, boolean autorenew) {
		List<NameValuePair> params = productParams(productID);
		// The flag is sent as "1" or "0".
		params.add(new BasicNameValuePair("auto_renew", autorenew ? "1" : "0"));
		return post("auto-renew", params);
	}

	public static HttpUriRequest BuyProductbySerial(String serial) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("serial_number", serial));
		params.add(new BasicNameValuePair("authen_token", AccountClass.getInstance().authen_token));
		return post("buy-by-serial", params);
	}

	public static HttpUriRequest TryProduct(String productID) {
		return post("try", productParams(productID));
	}

	public static HttpUriRequest GetProducts() {
		return new HttpGet(GetProductsUrl().toString());
	}

	/**
	 * URLEncoder uses form encoding, so "a b" becomes "a+b". If either exception occurs, the trace
	 * is printed and the method returns null.
	 */
	public static URL GetProductsUrl() {
		URL url = null;
		try {
			url = new URL(ApplicationPDB.getCatalogHost() + "products?subscription_id="
					+ URLEncoder.encode(ApplicationPDB.getSubscriptionId(), "UTF-8") + "&authen_token="
					+ URLEncoder.encode(AccountClass.getInstance().authen_token, "UTF-8"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Never null: a reply that cannot be read gives a container with empty arrays.
	 */
	public static CatalogContainer GetCatalog(HttpResponse response) {
		return GetCatalog(getContent(response));
	}

	/**
	 * A body that is not JSON, or a missing stream that reads as "", is replaced by an empty
	 * object. Missing fields then give empty strings and empty arrays.
	 */
	public static CatalogContainer GetCatalog(InputStream instream) {
		JSONObject json = null;
		try {
			json = new JSONObject(convertStreamToString(instream));
		} catch (JSONException e) {
			Log.e("NetProccess", "catalog: " + e.getMessage());
			json = new JSONObject();
		}
		CatalogContainer catalog = null;
		try {
			catalog = new CatalogContainer(json.optString("name"), json.optString("description"),
					array(json, "categories"), array(json, "groups"), array(json, "products"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return catalog;
	}

	/** The reply as JSON, or null when it has no body or the body is not JSON. */
	public static JSONObject GetJsonRezault(HttpResponse response) {
		// A null response, a missing entity, or an IOException while opening the body all lead to
		// null here.
		InputStream instream = getContent(response);
		if (instream == null)
			return null;
		try {
			return new JSONObject(convertStreamToString(instream));
		} catch (JSONException e) {
			Log.e("NetProccess", "reply: " + e.getMessage());
		}
		return null;
	}

	/** Reads the whole stream as UTF-8 and closes it; a null stream gives "". */
	public static String convertStreamToString(InputStream is) {
		if (is == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = is.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			return out.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, so this fallback to the platform charset is not normally
			// reached.
			return out.toString();
		}
	}

	private static List<NameValuePair> productParams(String productID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("product_id", productID));
		params.add(new BasicNameValuePair("authen_token", AccountClass.getInstance().authen_token));
		return params;
	}

	/**
	 * This changes the list it is given by appending subscription_id when that key is missing. The
	 * URL is the catalog host joined directly with the action, with no separator added.
	 */
	private static HttpPost post(String action, List<NameValuePair> params) {
		HttpPost request = new HttpPost(ApplicationPDB.getCatalogHost() + action);
		boolean hasDevice = false;
		for (NameValuePair pair : params)
			hasDevice |= pair.getName().equals("subscription_id");
		if (!hasDevice)
			params.add(new BasicNameValuePair("subscription_id", ApplicationPDB.getSubscriptionId()));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	private static InputStream getContent(HttpResponse response) {
		HttpEntity entity = response == null ? null : response.getEntity();
		try {
			return entity == null ? null : entity.getContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing or non-array field becomes an empty array, so CatalogContainer never receives
	 * null.
	 */
	private static JSONArray array(JSONObject json, String name) {
		JSONArray array = json.optJSONArray(name);
		return array == null ? new JSONArray() : array;
	}
}
