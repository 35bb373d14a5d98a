/*
 * Holds one page-menu thumbnail's page, gallery view and decoded bitmap, and frees that bitmap on
 * request.
 */
package jReader.controls;

import android.graphics.Bitmap;
import android.widget.ImageView;

import jReader.bll.DocumentPage;

/**
 * One thumbnail of the page menu: the page it opens, its gallery view and its decoded bitmap.
 */
public class JReaderMenuItem {
	public DocumentPage page;
	public ImageView gallaryView;
	public Bitmap imgBitmap;

	/**
	 * Frees the thumbnail bitmap; the gallery decodes it again when the item is shown next.
	 */
	public void releseBitmap() {
		if (imgBitmap != null) {
			// The view is cleared only while its tag still names this item, so a view now showing
			// another item keeps its image.
			if (gallaryView != null && gallaryView.getTag() == this) {
				gallaryView.setImageDrawable(null);
			}
			if (!imgBitmap.isRecycled()) {
				imgBitmap.recycle();
			}
			imgBitmap = null;
		}
	}
}
