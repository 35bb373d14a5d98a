/*
 * Shows a launcher screen with a grid of installed components and adapts its header and grid to
 * the screen's shape. onCreate builds the progress dialog and, when external storage is mounted,
 * starts an internet check; on first load it also clears internal storage and copies assets.
 * onStart measures the display, lays out the views, and then either starts a worker thread that
 * loads the component list or shows a blocking SD card dialog. The worker hands its results to
 * Handlers, which update the views and the progress dialog on the activity's looper. The static
 * WindowWidth, WindowHeight and orientation fields are shared by the layout methods.
 */
package zalnorix.cpha.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import zalnorix.activity.BaseLancherActivity;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.controls.LibraryComponentAdapter;

public class zalnorix_2 extends BaseLancherActivity {

	/**
	 * Records this class in the base class's currentClass and points the base mContext at this
	 * activity.
	 */
	public zalnorix_2(boolean singleActivityMode) {
		currentClass = zalnorix_2.class;
		super.mContext = this;
	}

	/**
	 * Android creates activities through the no-argument constructor, so it delegates to the one
	 * above.
	 */
	public zalnorix_2() {
		this(true);
	}

	private static final String STATES_KEY = "android:states";
	private ProgressDialog progressDialog;
	public static int WindowWidth = 0;
	public static int WindowHeight = 0;
	/**
	 * Shadows the base class's mContext field, and both refer to this activity, which the handlers
	 * cast to Activity.
	 */
	private Context mContext = this;
	/**
	 * setOrientation only ever stores 0 or 1, but the layout checks also accept 3 as landscape.
	 */
	public static int orientation; // vertical = 0 or 2, horizontal = 1 or 3;
	/**
	 * Static, so the running loader thread is shared across activity instances and
	 * setGridOfComponents can see whether an earlier load is still going.
	 */
	static Thread threadGetComponent;
	private AlertDialog alertSD ;

	/**
	 * Receives the reply to the hello request: arg1 == 1 marks the update as called, and any other
	 * value clears the flag.
	 */
	Handler handlerHideDialogSendUpdate = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			if (msg != null) {
				if (msg.arg1 == 1)
					ApplicationPDB.setUpdateWasCall((Activity) mContext, true);
				else
					ApplicationPDB.setUpdateWasCall((Activity) mContext, false);

			}
			boolean loaded = ComponentList.getInstance() != null && ComponentList.getInstance().loaded;

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * Passed to the internet check only on first load, and sends the hello request only if the
	 * check reports arg1 == 1 and no update call has been recorded yet.
	 */
	Handler internetCheckHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ((msg.arg1 == 1) && !ApplicationPDB.applicationUpdateWasCall) ApplicationPDB.sendHelloRequest(handlerHideDialogSendUpdate);
		}
	};

	/**
	 * Sent by the worker on first load, and it hides the progress dialog before showing the
	 * welcome screen.
	 */
	Handler handlerShowTOS = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.hide();
			ApplicationPDB.showWelcomeFirst(mContext);
		}
	};

	Handler handlerSetComponentsGrid = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Skips all view work if the activity is no longer running by the time the worker's
			// message arrives.
			if (ApplicationPDB.isActivityRunning(mContext)) {
				// Lets orientation follow the device again.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				if (msg != null) {
					ArrayList<Component> cList = (ArrayList<Component>) msg.obj;
					GridView gridview = (GridView) findViewById(R.id.gridComponents);

					final LibraryComponentAdapter gridComponetAdapter = new LibraryComponentAdapter(mContext, cList);

					gridview.setAdapter(gridComponetAdapter);
					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A tag on the tapped cell holds its Component directly, and without
							// one the component is looked up by the uid the adapter stores for
							// that position.
							if (view.getTag() != null) {
								Component currentComponent = (Component) view.getTag();
								currentComponent.PreLoadComponenet(mContext);
							} else {
								Component currentComponent = ComponentList.getInstance().getComponet(gridComponetAdapter.getComponetUid(position));
								currentComponent.PreLoadComponenet(mContext);
							}
						}
					});

				}
				// On first load the dialog is left for handlerShowTOS to hide, so it is not hidden
				// here.
				if (!ApplicationPDB.applicationFirstLoad) {
					progressDialog.hide();
				}
			}
		}
	};

	/**
	 * Runs on threadGetComponent, so it posts to handlers instead of touching views. An existing
	 * ComponentList singleton is only refreshed, and otherwise it is created with this context and
	 * loaded.
	 */
	Runnable runnubleGetComponents = new Runnable() {
		public void run() {
			if (ComponentList.getInstance() != null) ComponentList.getInstance().UpdateInstalledComponents();
			else ComponentList.getInstance(mContext).LoadCompotents(mContext);
			if (ApplicationPDB.applicationFirstLoad) handlerShowTOS.sendEmptyMessage(0);
			else if (!ComponentList.getInstance().isSystemHaveComponents()) ApplicationPDB.handlerShowWelcomeScreen.sendEmptyMessage(0);
			/* init list of components */
			ArrayList<Component> cList = ComponentList.getInstance().getVusibleComponent();
			// A non-empty visible list travels in msg.obj. Otherwise an empty message still
			// reaches the grid handler, so the dialog is hidden.
			if (cList.size() > 0) {
				Message msg = new Message();
				msg.obj = cList;
				handlerSetComponentsGrid.sendMessage(msg);
			}

			else handlerSetComponentsGrid.sendEmptyMessage(0);
		}

	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v("Configuration.", "onConfigurationChanged");

		// Re-measures before re-laying out, because setDisplayBG and its helpers read the static
		// size and orientation fields.
		setOrientation();
		setDisplayBG();

	}

	private void setOrientation() {
		Display d = getWindowManager().getDefaultDisplay();
		WindowHeight = d.getHeight();
		WindowWidth = d.getWidth();
		// Landscape (1) only when height is strictly less than width, so a square display counts
		// as portrait. For example, 800x480 gives 0 and 480x800 gives 1.
		if (WindowHeight < WindowWidth) orientation = 1;
		else orientation = 0;

	}

	public void setDisplayBG() {
		// Swaps the grid direction, header and body drawables, and header container size for the
		// orientation, then fits the title image to the window width and resets the grid columns.
		if ((orientation == 1) || (orientation == 3)) {

			((LinearLayout) findViewById(R.id.LinearLayoutGrid)).setOrientation(LinearLayout.HORIZONTAL);
			((ImageView) findViewById(R.id.HeaderImage)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((ImageView) findViewById(R.id.HeaderTitleImage)).setImageResource(R.drawable.bg_header_title_l);
			((ImageView) findViewById(R.id.HeaderImage)).setImageResource(R.drawable.background_head_l);
			findViewById(R.id.LinearLayoutBody).setBackgroundResource(R.drawable.background_l);
			((ViewGroup) findViewById(R.id.HeaderContainer)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
			((ImageView) findViewById(R.id.HeaderImage)).setScaleType(ImageView.ScaleType.FIT_XY);
			((ImageView) findViewById(R.id.HeaderTitleImage)).setScaleType(ImageView.ScaleType.FIT_XY);
			findViewById(R.id.LinearLayoutBody).setPadding(0, 0, 0, 0);
			makereSize(R.drawable.bg_header_title_l, findViewById(R.id.HeaderTitleImage).getLayoutParams());

		} else {
			((LinearLayout) findViewById(R.id.LinearLayoutGrid)).setOrientation(LinearLayout.VERTICAL);
			((ImageView) findViewById(R.id.HeaderImage)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((ImageView) findViewById(R.id.HeaderTitleImage)).setImageResource(R.drawable.bg_header_title);
			((ImageView) findViewById(R.id.HeaderImage)).setImageResource(R.drawable.background_head);
			findViewById(R.id.LinearLayoutBody).setBackgroundResource(R.drawable.background);
			((ViewGroup) findViewById(R.id.HeaderContainer)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			((ImageView) findViewById(R.id.HeaderImage)).setScaleType(ImageView.ScaleType.FIT_XY);
			((ImageView) findViewById(R.id.HeaderTitleImage)).setScaleType(ImageView.ScaleType.FIT_XY);
			findViewById(R.id.LinearLayoutBody).setPadding(0, 0, 0, 0);
			makereSize(R.drawable.bg_header_title, findViewById(R.id.HeaderTitleImage).getLayoutParams());

		}

		setGridListDisplay();
	}

	public void setGridListDisplay() {
		int line = 4;

		// Integer division of the width minus 20 across 4 columns in portrait and 6 in landscape.
		// For example, a width of 480 gives 460 / 4 = 115, and 800 in landscape gives 780 / 6 =
		// 130.
		int width = ((WindowWidth - 20) / line);

		if ((orientation == 1) || (orientation == 3)) {
			width = ((WindowWidth - 20) / (line +2));

		}
		GridView grdComponents = ((GridView) findViewById(R.id.gridComponents));
		grdComponents.setColumnWidth(width);
	}

	public void makereSize(int resourID, ViewGroup.LayoutParams params) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the drawable's dimensions into o without allocating the bitmap.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resourID, o);

		Log.i("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$makereSize WindowWidth"
						+ WindowWidth, "w1:" + o.outWidth);
		// Scales the drawable to the window width while keeping its aspect ratio. For example, a
		// 960x200 drawable in a 480-wide window gives scale 2.0 and params of 480x100.
		if (WindowWidth != o.outWidth) {
			float scale = (float) (o.outWidth) / (float) (WindowWidth);
			params.width = WindowWidth;
			params.height = (int) ((float) o.outHeight / scale);
		}else{
			params.width = o.outWidth;
			params.height = o.outHeight;
		}
		Log.i("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$makereSize", "w2:" + params.width);
	}

	public void onStart() {
		super.onStart();
		Log.v(this.getClass().getName(), "onStart");
		
		// Repointed on every start so ApplicationPDB's static helpers use the current instance.
		ApplicationPDB.mContext = this;
	
		
		setOrientation();
		setDisplayBG();
		
		// Dismisses any SD dialog from an earlier start before checking storage again.
		if (alertSD != null)  alertSD.dismiss();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			setGridOfComponents();
		} else {
			AlertDialog.Builder alertBuilderSD = new AlertDialog.Builder(mContext).setMessage(
					"The SD Card was removed from the device.\nPlease insert the SD Card and restart the app.")
					.setTitle("SD Card Error");
			alertBuilderSD.setCancelable(false);

			// The dialog cannot be cancelled, and its only button ends the whole process.
			alertBuilderSD.setPositiveButton("Force restart", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								System.exit(0);
							}
						});
			alertSD = alertBuilderSD.create();
			alertSD.show();
		}

	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);
		Log.i("onCreate", "onCreate");
		ApplicationPDB.mContext = this;
		ApplicationPDB.initApplicationInformation(this);
		// Created here because onStart, the handlers and onPause all use progressDialog after
		// onCreate.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait,  data preparing...");

		Log.v("ApplicationPDB.applicationFirstLoad", " " + ApplicationPDB.applicationFirstLoad);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			if (ApplicationPDB.applicationFirstLoad) {
				// On first load the handler receives the check's result so a hello request can
				// follow. On later loads null is passed, so no handler receives it.
				ApplicationPDB.IsEvalibleInterNetConnection(internetCheckHandler);
				ApplicationPDB.cleanInternalStorage();
				ApplicationPDB.copyFilesFromAssetsToFileSystem();

			} else {
				ApplicationPDB.IsEvalibleInterNetConnection(null);
			}
		}

	}

	public void setGridOfComponents() {
		// The dialog is shown even when no new thread starts, and then the thread already running
		// hides it through its grid message.
		progressDialog.show();
		// Starts a loader only if none exists or the previous one has finished, so overlapping
		// starts never run two loads at once.
		if (threadGetComponent == null || threadGetComponent.getState() == Thread.State.TERMINATED) {
			threadGetComponent = new Thread(runnubleGetComponents, "threadGetComponent");
			threadGetComponent.start();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.v("onPause", "!!!!!!!!!!");
		// Dismisses the dialog when the activity leaves the foreground, and the next onStart shows
		// it again through setGridOfComponents.
		if (progressDialog != null) progressDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("onStop", "!!!!!!!!!!");
	}

	@Override
	 protected void onDestroy() {    	
		super.onDestroy();
	 }

	@Override
	public void onBackPressed() {
		// Ends the process instead of only finishing this activity.
		progressDialog.dismiss();
		System.exit(0);
		super.onBackPressed();
		}
}
