/*
 * Holds one page of a PDF document and the view that shows it. The constructor checks whether a
 * rendered image already exists at pathToImage, reads the page's name, label and side from a
 * property string, and builds a loading placeholder in parentPageView. getView registers the page
 * in BaseStaticClass.stackActivePages and, while no page view exists, queues the page on one of
 * two BaseStaticClass stacks and starts the matching worker. getViewHandler later swaps the
 * finished view into parentPageView. releseResourse undoes this and, through handlerCleanView,
 * puts the placeholder back.
 */
package jReader.bll;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jReader.controls.TwoDScrollView;
import jReader.controls.ZoomingLayout;

import java.io.File;

public class DocumentPage {

	/**
	 * The flipper uses this id as the page's index in BaseStaticClass.documentPageVector and
	 * compares pages by it.
	 */
	public int pageID = -1;
	public boolean isLeft;
	/**
	 * True from the moment getView queues the page until getViewHandler installs its view or
	 * releseResourse clears it; while true, getView only resets the placeholder instead of
	 * queueing the page again.
	 */
	public boolean isViewInProcess;
	public boolean isActive = false;
	public boolean isRelese = false;
	/**
	 * True once an image file exists at pathToPage or a view has been installed; it picks the
	 * worker stack in getView and decides whether the flipper may flip to the page.
	 */
	public boolean isConverted;
	public String pageLable;
	/**
	 * The finished page view; while it is null getView queues work, and releseResourse sets it
	 * back to null.
	 */
	public View view;
	/**
	 * The container getView returns: it holds either the placeholder or the finished view, and
	 * setTempViewIsLoading replaces it with a new layout.
	 */
	public ViewGroup parentPageView;
	public String pathToPage;
	public String pageName;
	public ZoomingLayout zoomingLayout;
	private Bitmap bitmapImage;
	private String pathToPDF;
	private Context mContext;

	public DocumentPage(Context context, int ID, String pathToPDF,
			String pathToImage, String pagePropery) {
		Log.i("path to Page", "" + pathToImage);
		mContext = context;
		pageID = ID;
		this.pathToPDF = pathToPDF;
		this.pathToPage = pathToImage;
		File f = new File(pathToImage);
		// A page whose image is already on disk goes to the converted-view stack in getView rather
		// than the conversion stack.
		if (f.exists()) {
			isConverted = true;
		} else
			isConverted = false;

		// properties are given as "key=value" pairs separated by commas or spaces
		if (pagePropery.length() > 0) {
			// For example, "name=p1,label=iv isLeft=true" gives pageName "p1", pageLable "iv" and
			// isLeft true; empty pieces from doubled separators match no key, and any isLeft value
			// other than true reads as false.
			String[] arrayProperty = pagePropery.split("[, ]");
			for (int i = 0; i < arrayProperty.length; i++) {
				if (arrayProperty[i].startsWith("name")) {
					pageName = arrayProperty[i].replace("name=", "");
				} else if (arrayProperty[i].startsWith("label")) {
					pageLable = arrayProperty[i].replace("label=", "");
				} else if (arrayProperty[i].startsWith("isLeft")) {
					isLeft = Boolean.parseBoolean(arrayProperty[i].replace(
							"isLeft=", ""));
					Log.i("Constructor DocumentPage", "isLeft:" + isLeft);
				}
			}
		}
		// parentPageView gets its placeholder here, before the page is first shown.
		setTempViewIsLoading();
	}

	/**
	 * Creates a fresh RelativeLayout holding a centered gray panel (alpha 150 of 255) with a
	 * spinner and a LOADING text, and makes it the new parentPageView.
	 */
	public void setTempViewIsLoading() {

		LinearLayout lL = new LinearLayout(mContext);
		lL.setGravity(Gravity.CENTER);
		lL.setBackgroundColor(Color.GRAY);
		lL.getBackground().setAlpha(150);
		ProgressBar progressBar = new ProgressBar(mContext);

		LinearLayout.LayoutParams lLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lL.addView(progressBar, lLayout);
		TextView textProgress = new TextView(mContext);
		textProgress.setText("LOADING...");
		textProgress.setTextColor(Color.WHITE);
		textProgress.setPadding(10, 10, 10, 10);
		textProgress.setTextSize(20);
		textProgress.setGravity(Gravity.CENTER);
		lL.addView(textProgress, lLayout);

		RelativeLayout relLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rL = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rL.addRule(RelativeLayout.CENTER_IN_PARENT);
		relLayout.addView(lL, rL);

		this.parentPageView = relLayout;
	}

	/**
	 * Handler(Callback) binds to the looper of the thread that creates it; a message needs the
	 * page in obj and 0 in arg1, and is ignored while that page's view is still null, which leaves
	 * isViewInProcess set.
	 */
	public static final Handler getViewHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message arg) {
			if (arg.obj != null) {
				if (arg.arg1 == 0) {
					DocumentPage p = (DocumentPage) arg.obj;
					Log.i("getViewHandler", "" + p.pageID);
					RelativeLayout.LayoutParams rL = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rL.addRule(RelativeLayout.CENTER_IN_PARENT);
					if (p.view != null) {
						Log.i("getViewHandler ", "p:" + p.pageID);
						p.isViewInProcess = false;
						p.isConverted = true;
						p.view.setLayoutParams(rL);
						p.parentPageView.removeAllViews();
						p.parentPageView.addView(p.view);
					}
				}
			}
			return false;
		}
	});

	/**
	 * Each call marks the page active again; with no view it starts loading only once, otherwise
	 * it recenters the view in parentPageView, and the returned container is what callers add to
	 * the screen.
	 */
	public View getView() {
		isActive = true;
		isRelese = false;
		if (!BaseStaticClass.stackActivePages.contains(this))
			BaseStaticClass.stackActivePages.add(this);
		Log.i("getView()", "" + pageID);

		if (view == null) {
			if (!isViewInProcess) {
				if (isConverted) {
					isViewInProcess = true;
					BaseStaticClass.stackGetBigConvertedView.add(this);
					BaseStaticClass.runThreadGetBigConvertedViews();
				} else {
					isViewInProcess = true;
					BaseStaticClass.stackGetBigView.add(this);
					BaseStaticClass.runThreadGetBigViews();
				}

			} else
				setTempViewIsLoading();

		} else {
			RelativeLayout.LayoutParams rL = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rL.addRule(RelativeLayout.CENTER_IN_PARENT);
			view.setLayoutParams(rL);
			parentPageView.removeAllViews();
			parentPageView.addView(view);
		}
		return parentPageView;
	}

	/**
	 * is2Page is true in every orientation but portrait and goes with isLeft to ZoomingLayout;
	 * chaildZooming links the scroll view to its zoom child.
	 */
	public View getViewFromImage() {

		TwoDScrollView dScroll = new TwoDScrollView(mContext);

		dScroll.setBackgroundColor(Color.WHITE);

		boolean is2Page = true;

		if (BaseStaticClass.displayOrientation == Configuration.ORIENTATION_PORTRAIT)
			is2Page = false;

		zoomingLayout = new ZoomingLayout(mContext, pathToPDF, pageID,
				dScroll, is2Page, isLeft, this);
		zoomingLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		dScroll.chaildZooming = zoomingLayout;
		dScroll.addView(zoomingLayout);
		dScroll
				.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return dScroll;
	}

	/**
	 * frees the zoom bitmaps but keeps the layout and the view, unlike releseResourse; synchronized
	 * like it, as a flip on the main thread may free a page that the release worker frees too
	 */
	public synchronized void releseTempResourse() {
		Log.i("releseTempResourse()", "page" + pageID);
		if (zoomingLayout != null) {
			zoomingLayout.releseMainBitmap();
			zoomingLayout.releseZoomImage();
		}
	}

	// onDestroy and the release worker may free the same page at once: one at a time, so a
	// bitmap is recycled once
	public synchronized void releseResourse() {
		if (BaseStaticClass.stackActivePages.contains(this))
			BaseStaticClass.stackActivePages.remove(this);
		if (zoomingLayout != null) {
			zoomingLayout.releseAllResourses();
		}

		// Cleared so the next getView queues the page again instead of only resetting the
		// placeholder.
		isViewInProcess = false;

		if (bitmapImage != null) {
			if (!bitmapImage.isRecycled()) {
				bitmapImage.recycle();
			}
			bitmapImage = null;
		}
		isActive = false;
		view = null;
		// View changes are posted to handlerCleanView, which runs on the looper of the thread that
		// built this page, since the release worker may call this method.
		handlerCleanView.sendEmptyMessage(0);
	}

	/**
	 * Empties the current parentPageView and then swaps in a new placeholder container.
	 */
	Handler handlerCleanView = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			parentPageView.removeAllViews();

			setTempViewIsLoading();
			return false;
		}
	});

}
