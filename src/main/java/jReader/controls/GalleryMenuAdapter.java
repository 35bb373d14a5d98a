/*
 * Supplies the gallery menu's thumbnails, one ImageView per entry of BaseStaticClass.menuItems.
 * getView links each item and its view both ways, through gallaryView and the tag. It fills the
 * image from the item's cached bitmap, else from its thumbnail file. Failing both, it queues the
 * item on stackGetSmallImages and starts the thumbnail worker.
 */
package jReader.controls;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import jReader.bll.BaseStaticClass;

import java.io.File;

public class GalleryMenuAdapter extends BaseAdapter {
	Activity mActivity;

	public GalleryMenuAdapter(Activity activity) {
		mActivity = activity;
	}

	public GalleryMenuAdapter() {
	}

	@Override
	public int getCount() {

		return BaseStaticClass.menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the menu item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * a recycled view is tagged with the menu item at position, as a new view is
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView;
		Log.v("GetView", "views");
		JReaderMenuItem menuItem;
		if (convertView != null) {
			imgView = (ImageView) convertView;
			menuItem = BaseStaticClass.menuItems.get(position);
			menuItem.gallaryView = imgView;
			imgView.setTag(menuItem);
		} else {
			menuItem = BaseStaticClass.menuItems.get(position);
			imgView = new ImageView(mActivity);
			// New views are half the display wide and a third of it high; a recycled view keeps
			// the size and white background it was created with.
			imgView.setLayoutParams(new Gallery.LayoutParams(
					BaseStaticClass.displayWidth / 2,
					BaseStaticClass.displayHeght / 3));
			menuItem.gallaryView = imgView;
			imgView.setTag(menuItem);
			imgView.setBackgroundColor(Color.WHITE);
		}
		int pageNumber = menuItem.page.pageID;
		String pathToThumbl = BaseStaticClass.getPathToThumbl(pageNumber);

		// A recycled bitmap can't be drawn, so it counts as missing and is loaded again from the
		// thumbnail file.
		if (menuItem.imgBitmap != null && !menuItem.imgBitmap.isRecycled()) {
			imgView.setImageBitmap(menuItem.imgBitmap);
		} else {
			if (new File(pathToThumbl).exists()) {
				menuItem.imgBitmap = BitmapFactory.decodeFile(pathToThumbl);
				imgView.setImageBitmap(menuItem.imgBitmap);
			} else {
				// thumbnail not generated yet: queue it for the background thread
				imgView.setImageDrawable(null);
				BaseStaticClass.stackGetSmallImages.add(menuItem);
				BaseStaticClass.runThreadGetThumblImages();
			}
		}

		return imgView;
	}

}
