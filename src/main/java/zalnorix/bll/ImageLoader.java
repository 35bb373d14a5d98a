/*
 * Shows a bitmap in an ImageView, using three sources in order: a memory map, a file cache, and a
 * download. Requests wait in a shared queue guarded by its own monitor. A single PhotosLoader
 * thread takes them one at a time and caches each result. It then posts the image to the UI
 * thread, which sets it only if the view's tag still equals the URL. Callers must set that tag
 * themselves.
 */
package zalnorix.bll;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

import zalnorix.cpha.activity.R;

/**
 * Loads icons by URL on one background thread, keeping them in memory and in a file cache. A view
 * gets its picture only while its tag still names the same URL, so recycled rows show the right
 * icon.
 */
public class ImageLoader {

	/**
	 * The map is never emptied, so every loaded bitmap stays in memory. Access is synchronized
	 * because the UI thread and the loader thread both use it.
	 */
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final LinkedList<PhotoToLoad> photosQueue = new LinkedList<PhotoToLoad>();
	private PhotosLoader photoLoaderThread = new PhotosLoader();
	private File cacheDir;

	public ImageLoader(Context context) {
		// The internal cache directory is used when the external folder does not exist and cannot
		// be created.
		cacheDir = ApplicationPDB.getCacheSDStorageAbsolutePath();
		if (!cacheDir.exists() && !cacheDir.mkdirs())
			cacheDir = context.getCacheDir();
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		Bitmap bitmap;
		synchronized (cache) {
			bitmap = cache.get(url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The view shows the default icon until the loader delivers the image; with a null URL the
		// icon stays.
		imageView.setImageResource(R.drawable.icon);
		if (url == null)
			return;
		synchronized (photosQueue) {
			// Only the newest request for a view counts.
			for (int i = photosQueue.size() - 1; i >= 0; i--)
				if (photosQueue.get(i).imageView == imageView)
					photosQueue.remove(i);
			photosQueue.add(new PhotoToLoad(url, activity, imageView));
			photosQueue.notifyAll();
		}
		// A Thread cannot be started twice. A loader that has ended, for example after stopThread,
		// is therefore replaced before start.
		if (!photoLoaderThread.isAlive()) {
			if (photoLoaderThread.getState() != Thread.State.NEW)
				photoLoaderThread = new PhotosLoader();
			photoLoaderThread.start();
		}
	}

	/** Drops every pending request. */
	public void CleanPhotoQ() {
		synchronized (photosQueue) {
			photosQueue.clear();
		}
	}

	public void stopThread() {
		// The interrupt ends run through InterruptedException only when the loader next waits on
		// an empty queue. A download already in progress finishes first.
		photoLoaderThread.interrupt();
	}

	private Bitmap getBitmap(String url) {
		// The file name is the URL's hashCode in decimal, so "a" maps to "97". Two URLs with the
		// same hash share a file.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null)
			return bitmap;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = connection.getInputStream();
			FileOutputStream os = new FileOutputStream(file);
			ApplicationPDB.saveFile(is, os);
			is.close();
			connection.disconnect();
			// The bitmap is decoded from the saved file rather than from the stream, which the
			// save has already consumed. A failure returns null and leaves the placeholder in
			// place.
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			Log.e("ImageLoader", url + ": " + e.getMessage());
			return null;
		}
	}

	private static class PhotoToLoad {
		final String url;
		final Activity activity;
		final ImageView imageView;

		PhotoToLoad(String url, Activity activity, ImageView imageView) {
			this.url = url;
			this.activity = activity;
			this.imageView = imageView;
		}
	}

	private class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					PhotoToLoad photo;
					synchronized (photosQueue) {
						// A loop around wait guards against spurious wakeups. It blocks until
						// DisplayImage adds an entry and calls notifyAll.
						while (photosQueue.isEmpty())
							photosQueue.wait();
						photo = photosQueue.removeFirst();
					}
					final Bitmap bitmap = getBitmap(photo.url);
					if (bitmap == null)
						continue;
					synchronized (cache) {
						cache.put(photo.url, bitmap);
					}
					final PhotoToLoad shown = photo;
					photo.activity.runOnUiThread(new Runnable() {
						public void run() {
							// The tag check is needed because a recycled row may already be
							// showing another URL. A bitmap that no longer matches is cached but
							// not shown.
							if (shown.url.equals(shown.imageView.getTag()))
								shown.imageView.setImageBitmap(bitmap);
						}
					});
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
