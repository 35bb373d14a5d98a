/*
 * Lists catalog categories and lets the user drill down into them. Without a GroupID extra the
 * screen shows the top-level categories of a freshly obtained catalog; with one it lists that
 * group's children from the shared CatalogContainer instance. Loading is a chain of handlers:
 * onStart shows the progress dialog and checks the connection, internetCheckHandler sends a hello
 * request, handlerGetUpdatesFinish either reuses the cached catalog or calls loadCatalogData, and
 * finishLoad builds the adapter on the UI thread. CategoryAdapter sorts its JSON array by name and
 * builds first-letter sections for fast scroll.
 */
package zalnorix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.Client;
import zalnorix.bll.NetProccess;
import zalnorix.bll.ResponseListener;
import zalnorix.bll.SectionBaseAdapter;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.cpha.activity.R;

public class CatalogView extends BaseLancherListActivity {

	/**
	 * Replaced by a new adapter on each successful load or group lookup; onListItemClick reads
	 * rows from whichever adapter is current.
	 */
	CategoryAdapter categoryAdapter;
	public JSONArray arrayJson;
	/**
	 * One dialog shared by onStart and every handler, so it must be created in onCreate before any
	 * of them run.
	 */
	ProgressDialog dialogprogress = null;
	/**
	 * Holds the catalog most recently delivered to finishLoad, which can be null or empty.
	 */
	CatalogContainer catContainer = null;

	/**
	 * Lets the anonymous Handlers below reach the activity for dialogs and for the Activity cast
	 * in handlerGetUpdatesFinish.
	 */
	Context mContext = this;

	/**
	 * Records this class in the inherited currentClass field.
	 */
	public CatalogView() {
		currentClass = CatalogView.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalog_layout);
		dialogprogress = new ProgressDialog(this);
		dialogprogress.setCancelable(true);
		dialogprogress.setMessage("Loading...");

	}

	/**
	 * Closes the shared progress dialog before the activity leaves.
	 */
	public void onBackPressed() {
		dialogprogress.dismiss();
		super.onBackPressed();
	};

	@Override
	protected void onStart() {
		Log.v("OnStart", "satrt");
		super.onStart();
		// getExtras() returns null when the activity was started with no extras, so a null bundle
		// and a bundle without GroupID both mean the top-level screen.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !bundle.containsKey("GroupID")) {
			// The Get Product button appears only on the top-level screen and is hidden on group
			// screens.
			findViewById(R.id.ButtonGetProduct).setVisibility(View.VISIBLE);
			dialogprogress.show();
			// The outcome of the connection check arrives at internetCheckHandler, which starts
			// the rest of the load chain.
			ApplicationPDB.IsEvalibleInterNetConnection(internetCheckHandler);

		} else {
			findViewById(R.id.ButtonGetProduct).setVisibility(View.GONE);
			String groupID = bundle.getString("GroupID");
			// An unknown GroupID gives a null group, and the list is then left without an adapter.
			JSONObject group = CatalogContainer
					.getInstance().getCategoryByID(groupID);
			if (group != null) {
				try {
					setTitle(group.getString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("OnCreate groupID", groupID);

				categoryAdapter = new CategoryAdapter(this, CatalogContainer
						.getInstance().getCategoriesByGroupID(group));

				setListAdapter(categoryAdapter);
				getListView().setFastScrollEnabled(true);
			}
		}
	}

	/**
	 * With an empty token and accounts allowed, shows the authentication window, whose result goes
	 * to getResposeOnAuthenticate; otherwise opens activation directly. The handlers call this
	 * again with a null view, so the View argument must not be used.
	 */
	public void onClickGetProduct(View v) {
		Log.v("CatalogView.onClickGetProduct", "Start");
		if (AccountClass.getInstance().authen_token.length() <= 0
				&& ApplicationPDB.allowAccountInSystem) {
			CatalogContainer.showAuthenticateWindow(this,
					AccountClass.getInstance().email,
					getResposeOnAuthenticate, dialogprogress);

		} else {
			Intent intentActivation = new Intent(this,
					ActivationActivity.class);
			startActivity(intentActivation);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// getCategory returns null when the position can't be read as a JSON object, and the click
		// is then ignored.
		JSONObject jsonObject = categoryAdapter.getCategory(position);
		if (jsonObject != null)

		{
			// The presence of a "categories" key marks a nested group, which opens another
			// CatalogView keyed by GroupID for onStart to resolve; any other entry is a leaf
			// category and opens CatalogProductActivity with its CategoryID.
			if (jsonObject.has("categories")) {
				Intent intent = new Intent(this, CatalogView.class);
				try {
					intent.putExtra("GroupID", jsonObject.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, CatalogProductActivity.class);

				try {
					intent.putExtra("CategoryID", jsonObject.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		}

	}

	/**
	 * Takes one of two fetch paths. With isSLSConnection set and a device version starting with
	 * "2.3" or "3.0", it reads the products URL over a raw HttpsURLConnection on a worker thread.
	 * Otherwise it goes through Client.sendRequest and parses the response on a new thread. Both
	 * paths end the same way.
	 */
	private void loadCatalogData() {
		if (ApplicationPDB.isSLSConnection && 
				(ApplicationPDB.getDeviceSoftwareVersion().startsWith("2.3")
						|| ApplicationPDB.getDeviceSoftwareVersion().startsWith("3.0")
						)) {

			new Thread(new Runnable() {
				public void run() {
					URL myurl = NetProccess.GetProductsUrl();
					HttpsURLConnection con = null;
					try {
						con = (HttpsURLConnection) myurl.openConnection();
					} catch (IOException e) {
						e.printStackTrace();
					}
					InputStream ins = null;
					try {
						ins = con.getInputStream();
					} catch (IOException e) {
						e.printStackTrace();
					}
					CatalogContainer catContainer = NetProccess.GetCatalog(ins);
					// Storing the result in the static instance lets group screens and
					// ProductDetailActivity reuse the catalog without loading it again.
					CatalogContainer.mInstance = catContainer;
					Message msg = new Message();
					msg.obj = catContainer;
					// The worker thread can't touch views, so the catalog is posted to finishLoad,
					// whose handleMessage runs on the thread that created the Handler.
					finishLoad.sendMessage(msg);

				}
			}).start();
		} else {
			Client.sendRequest(NetProccess.GetProducts(),
					new ResponseListener() {
						public void onResponseReceived(final HttpResponse response) {
							// Parsing is moved onto its own thread rather than done in the
							// listener callback.
							new Thread(new Runnable() {
								public void run() {
									CatalogContainer catContainer = NetProccess.GetCatalog(response);
									CatalogContainer.mInstance = catContainer;
									Message msg = new Message();
									msg.obj = catContainer;
									finishLoad.sendMessage(msg);

								}
							}).start();
						}
					});
		}
	}

	// Shows the categories of the loaded catalog
	public final Handler finishLoad = new Handler() {
		// The isRunning check skips all UI work once the activity is no longer running. A null or
		// empty catalog only closes the dialog and leaves the list as it was.
		public void handleMessage(Message msg) {
			if(isRunning()) {
				dialogprogress.dismiss();

				catContainer = (CatalogContainer) msg.obj;
				if (catContainer == null
						|| catContainer.ProductsArray == null
						|| catContainer.ProductsArray.length() == 0) {
				} else {
					categoryAdapter = new CategoryAdapter(mContext,
							catContainer.getCategories(1));
					setListAdapter(categoryAdapter);
					getListView().setFastScrollEnabled(true);
				}
			}
		};
	};

	/**
	 * arg1 == 1 means the hello request succeeded. The cached catalog is reused when it has
	 * categories; otherwise it is downloaded. Any other value clears the cache and shows an
	 * empty-catalog alert.
	 */
	Handler handlerGetUpdatesFinish = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				// The update flag is recorded before the isRunning check, so it is stored even
				// when the activity is no longer running.
				ApplicationPDB.setUpdateWasCall(((Activity) mContext), true);
				
				if (isRunning()) {
					dialogprogress.show();
					
					// Reusing the cache still goes through finishLoad, so the adapter is built by
					// the same code as after a download.
					if (CatalogContainer.mInstance != null
							&& CatalogContainer.mInstance.CategoryArray
									.length() != 0) {
						Message msg1 = new Message();
						msg1.obj = CatalogContainer.getInstance();
						finishLoad.sendMessage(msg1);

					} else {

						loadCatalogData();

					}
				}
			} else {
				ApplicationPDB.setUpdateWasCall(((Activity) mContext), false);

				if (isRunning()) {
					dialogprogress.dismiss();
					// Clearing the shared instance makes later screens, such as
					// ProductDetailActivity, see no catalog and send the user back here.
					CatalogContainer.mInstance = null;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(
							"Catalog of products is Empty, please try again later.")
							.setNegativeButton("Close",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
					builder.show();
				}
			}
		}
	};

	/**
	 * arg1 == 1 means a connection is available and the flow moves on to the hello request.
	 * Otherwise msg.obj carries the error text shown in the alert.
	 */
	Handler internetCheckHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				ApplicationPDB.sendHelloRequest(handlerGetUpdatesFinish);
			} else {
				if (isRunning()) {
					dialogprogress.dismiss();
					CatalogContainer.mInstance = null;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(msg.obj.toString())
							.setNegativeButton("Close",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					builder.show();
				}
			}
		};
	};

	// Result of Authenticate
	Handler getResposeOnAuthenticate = new Handler() {
		// arg1 == 1 delivers the token in msg.obj. arg1 == 0 delivers a JSONObject whose
		// error.details text is shown with a retry option. A null obj or any other arg1 is
		// ignored.
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {

				if (msg.arg1 == 1) {
					AccountClass.getInstance().authen_token = msg.obj
							.toString();
					if (isRunning()) {
						// The repeated call takes the activation branch once a non-empty token has
						// been stored.
						onClickGetProduct(null);
						dialogprogress.dismiss();
					}
				}

				else if (msg.arg1 == 0){
					if (isRunning()) {
						JSONObject obj = (JSONObject) msg.obj;
						try {
							// Pressing retry in this window posts to handlerClickgetProduct.
							CatalogContainer.showErrorWithRetryWindow(obj
									.getJSONObject("error").getString("details"),mContext,
									handlerClickgetProduct);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialogprogress.dismiss();
					}
				}
			}

		};
	};

	/**
	 * Retrying restarts from onClickGetProduct; since no token was stored, the authentication
	 * window opens again.
	 */
	Handler handlerClickgetProduct = new Handler() {
		public void handleMessage(Message msg) {
			dialogprogress.dismiss();
			onClickGetProduct(null);
		};
	};
	
	/**
	 * Adapter over a JSONArray of category objects. process() reorders that array in place and
	 * fills the inherited sections and positions used for fast scroll.
	 */
	private static class CategoryAdapter extends SectionBaseAdapter {

		private LayoutInflater mInflater;
		JSONArray CategorisJson;

		public CategoryAdapter(Context context, JSONArray arrayJson) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			// The array is kept by reference, so the sorting in process() also changes its order
			// for any other holder of the same JSONArray.
			CategorisJson = arrayJson;
			Log.v("!!!!!!!!!!!!!!!!!", String.valueOf(arrayJson.length()));
			// Must run after CategorisJson is assigned, since it sorts that array and builds the
			// sections from it.
			process();
		}

		/**
		 * The number of items in the list is the number of categories in our
		 * array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return CategorisJson.length();
		}

		/**
		 * Returns the category object at the given index.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = CategorisJson.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		/**
		 * Returns an empty string when the row or its id can't be read.
		 */
		public String getCategoryId(int position) {
			String id = "";
			try {
				JSONObject jsonObject = CategorisJson.getJSONObject(position);
				id = jsonObject.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return id;
		}

		public JSONObject getCategory(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = CategorisJson.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject data = null;
			try {
				data = CategorisJson.getJSONObject(position);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_category_text,
						null);

				// Creates a ViewHolder and stores a reference to the child
				// view we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.textCategory);
				// The text color is set only when a row is inflated; recycled rows keep the color
				// from their first inflation.
				holder.text.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			try {
				holder.text.setText(data.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		static class ViewHolder {
			TextView text;

		}

		/**
		 * Looks up the uppercased first letter of the row's name in sections by binary search.
		 * Example: sections {"A","B","D"} and name "delta" give "D" and section 2. A letter that
		 * isn't found gives a negative insertion result, and a JSON error gives -1.
		 */
		@Override
		public int getSectionForPosition(int position) {
			int section = -1;
			try {
				section = Arrays.binarySearch(sections,
						CategorisJson.getJSONObject(position).getString("name")
								.substring(0, 1).toUpperCase());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return section;
		}

		@Override
		public void process() {
			// Bubble sort by name, ignoring case. Each pass moves the largest remaining name to
			// index i, and flag ends the sort after a pass with no swaps. Example: [C, A, B]
			// becomes [A, B, C] in the i=2 pass, and the i=1 pass makes no swap and stops.
			int i = CategorisJson.length() - 1;
			for (; i > 0; i--) {
				boolean flag = true;
				// Only a leading "All Titles" entry keeps its place; a group's list is sorted whole.
				for (int j = "All".equals(CategorisJson.optJSONObject(0).optString("id")) ? 1 : 0; j < i; j++) {
					try {
						JSONObject j1 = CategorisJson.getJSONObject(j);
						JSONObject j2 = CategorisJson.getJSONObject(j + 1);
						if (j1.getString("name").compareToIgnoreCase(
								j2.getString("name")) > 0) {
							// Swaps the two neighbours by writing each into the other's index.
							CategorisJson.put(j, j2);
							CategorisJson.put(j + 1, j1);
							flag = false;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (flag)
					break;
			}
			// positions maps each first letter to the index of the first row that starts with it,
			// and sections lists the letters in the order they first appear. Example: sorted
			// [Apple, Avocado, Banana] gives positions {A:0, B:2} and sections [A, B].
			positions = new HashMap<String, Integer>(30);

			ArrayList<String> helper = new ArrayList<String>(30);
			for (int pos = 0; pos < CategorisJson.length(); pos++) {
				String section = null;
				try {
					section = CategorisJson.getJSONObject(pos).getString("name").substring(0, 1)
							.toUpperCase();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the first row with a given letter is recorded; later rows with the same
				// letter are skipped.
				if (positions.get(section) == null) {

					positions.put(section, pos);
					helper.add(section);
				}
			}
			sections = new String[helper.size()];

			for (int pos = 0; pos < helper.size(); pos++)
				sections[pos] = helper.get(pos);
		}

	}
}
