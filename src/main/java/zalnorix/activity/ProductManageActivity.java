/*
 * Lists the installed components that are also products in the shared catalog, each with its icon,
 * name, preview expiry date and a manage button. Each onStart shows a blocking progress dialog and
 * starts a thread that refreshes or first loads the shared ComponentList. If
 * CatalogContainer.mInstance already holds products, that thread messages handlerSetListAdapter
 * straight away. Otherwise it messages handelrGetCatalog, which fetches and parses the catalog,
 * stores it in CatalogContainer.mInstance and then messages handlerSetListAdapter. That handler
 * hides the dialog and installs a ProductManageAdapter, whose rows are all built in its
 * constructor.
 */
package zalnorix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.Client;
import zalnorix.bll.NetProccess;
import zalnorix.bll.ResponseListener;
import zalnorix.bll.catalog.CatalogContainer;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.controls.LibraryComponentAdapter;
import zalnorix.cpha.activity.R;

public class ProductManageActivity extends BaseLancherListActivity {

	/**
	 * Sets the inherited currentClass and mContext before onCreate; the loader thread, both
	 * handlers and the adapter all use mContext as this activity.
	 */
	public ProductManageActivity() {
		currentClass = ProductManageActivity.class;
		mContext = this;
	}

	/**
	 * Created in onCreate, shown on every onStart, hidden once the adapter is set, and dismissed
	 * on back or pause.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");

	}

	@Override
	protected void onStart() {
		super.onStart();

		progressDialog.show();
		new Thread() {
			public synchronized void run() {
				// With no list yet, the context-taking getInstance is used so LoadCompotents can
				// fill a new one; an existing list only refreshes its installed components.
				if (ComponentList.getInstance() != null) {
					ComponentList.getInstance().UpdateInstalledComponents();
				} else {
					ComponentList.getInstance(mContext).LoadCompotents(
							mContext);
				}

				// Both branches go through handlers created with this activity, so the catalog
				// request and setListAdapter run on the UI thread rather than on this loader
				// thread.
				if (CatalogContainer.mInstance != null
						&& CatalogContainer.mInstance.ProductsArray != null
						&& CatalogContainer.mInstance.ProductsArray.length() > 0) {

					// Catalog data already loaded
					handlerSetListAdapter.sendEmptyMessage(0);

				} else {
					// Get data before drawing the UI
					handelrGetCatalog.sendEmptyMessage(0);
				}

			}

		}.start();

	}

	Handler handelrGetCatalog = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadCatalogData();
		};
	};

	private void loadCatalogData() {

		// Only an SLS connection on a device whose software version starts with 2.3 or 3.0 takes
		// the direct HTTPS path; every other case goes through Client.sendRequest.
		if (ApplicationPDB.isSLSConnection
				&& (ApplicationPDB.getDeviceSoftwareVersion().startsWith("2.3") || ApplicationPDB
						.getDeviceSoftwareVersion().startsWith("3.0"))) {

			new Thread(new Runnable() {

				@Override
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

					CatalogContainer catContainer = NetProccess
							.GetCatalog(ins);
					// Storing the result in the static instance lets later onStart calls skip the
					// fetch whenever it holds at least one product.
					CatalogContainer.mInstance = catContainer;

					// The catalog rides along as obj, but the receiving handler reads
					// CatalogContainer.mInstance instead.
					Message msg2 = new Message();
					msg2.obj = catContainer;
					handlerSetListAdapter.sendMessage(msg2);

				}
			}).start();

		} else {

			// The response is parsed on a new thread instead of inside the callback, and the
			// result then goes through the same static field and handler as the direct path.
			ResponseListener rl = new ResponseListener() {
				public void onResponseReceived(final HttpResponse response) {
					// Data exist, create the catalog instance
					new Thread(new Runnable() {

						@Override
						public void run() {
							CatalogContainer catContainer = NetProccess
									.GetCatalog(response);
							CatalogContainer.mInstance = catContainer;

							Message msg2 = new Message();
							msg2.obj = catContainer;
							handlerSetListAdapter.sendMessage(msg2);

						}
					}).start();
				}
			};

			// Send request to get catalog (CatalogContainer)
			Client.sendRequest(NetProccess.GetProducts(), rl);

		}

	}

	/**
	 * The isActivityRunning check keeps a result that arrives after the activity has gone from
	 * touching its dialog or list.
	 */
	Handler handlerSetListAdapter = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (ApplicationPDB.isActivityRunning(mContext)) {
				progressDialog.hide();
				setListAdapter(new ProductManageAdapter(mContext));
			}
		};
	};

	@Override
	public void onBackPressed() {
		progressDialog.dismiss();
		super.onBackPressed();
	}

	/**
	 * Builds one finished row per matching component up front; getView hands these back by
	 * position instead of inflating or recycling rows.
	 */
	static class ProductManageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		ArrayList<View> views;

		public ProductManageAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			views = new ArrayList<View>();

			// With no catalog or an empty product array the adapter stays empty and the list shows
			// nothing.
			if (CatalogContainer.mInstance != null
					&& CatalogContainer.mInstance.ProductsArray != null
					&& CatalogContainer.mInstance.ProductsArray.length() > 0) {
				for (Component component : ComponentList.getInstance()
						.getComponentsInstaled()) {

					// test for is component produkt
					if (CatalogContainer.mInstance
							.getProductByUnikID(component.UniqueID) != null) {

						View convertView = mInflater.inflate(
								R.layout.product_manage_list_item, null);

						ImageView icon = (ImageView) convertView
								.findViewById(R.id.ImageViewIcon1);
						TextView lable = (TextView) convertView
								.findViewById(R.id.TextViewLable);
						TextView dateText = (TextView) convertView
								.findViewById(R.id.TextViewDateExpirade);
						Button button = (Button) convertView
								.findViewById(R.id.ButtonManage);

						// Falls back to the app icon when the component's icon file can't be
						// decoded; either bitmap gets rounded corners.
						Bitmap btmpImage = BitmapFactory
								.decodeFile(component.iconPath);
						if (btmpImage != null) {
							icon.setImageBitmap(LibraryComponentAdapter
									.getRoundedCornerBitmap(btmpImage));
						} else {
							icon.setImageBitmap(LibraryComponentAdapter
									.getRoundedCornerBitmap(BitmapFactory
											.decodeResource(
													context.getResources(),
													R.drawable.icon)));
						}

						lable.setText(component.componentName);

						// The tag carries the UniqueID so the shared click listener can pass it to
						// openComponent.
						button.setTag(component.UniqueID);

						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								openComponent(v.getContext(), v.getTag()
										.toString());
							}
						});
						views.add(convertView);

						// format icon date text
						SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.yyyy");
						dateText.setText("Preview expires: "
								+ dateformat.format(((IndirectComponent) component).cLicense.expirationDate));

					}
				}
			}
		}

		/**
		 * Opens DetailBayActivity with the component's UniqueID under the pdav-uniqueid extra.
		 */
		public void openComponent(Context mContext, String UniqueID) {
			Intent intent = new Intent(mContext, DetailBayActivity.class);
			intent.putExtra("pdav-uniqueid", UniqueID);
			mContext.startActivity(intent);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;

			if (views.size() > position)
				v = views.get(position);

			return v;
		}

		@Override
		public Object getItem(int arg0) {
			return views.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Dismissing here as well as on back means the dialog is never left attached once the activity
	 * leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		progressDialog.dismiss();
	}
}
