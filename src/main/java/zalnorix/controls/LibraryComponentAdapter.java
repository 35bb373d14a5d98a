/*
 * Builds one tile view per component up front and serves those prebuilt views to a grid or list.
 * The constructor walks the component list once, and createView stacks a square icon above a
 * two-line white caption, tagging each tile with its component. getView hands back the stored tile
 * by position, so the tile list and the component list share indices, and the uid and type lookups
 * read those same positions. Icons are decoded from each component's icon path, with a bundled
 * drawable as fallback, and are clipped to rounded corners.
 */
package zalnorix.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.cpha.activity.R;

public class LibraryComponentAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Tiles built in the constructor, one per component in list order; getView returns them
	 * directly.
	 */
	Vector<View> views;

	int itemHeight = 0;

	public int getCount() {
		// A null component list gives an empty adapter rather than an error.
		return (componetnArray != null) ? componetnArray.size() : 0;
	}

	ArrayList<Component> componetnArray;

	ComponentList componetList;

	/**
	 * Tiles are created once here, in list order; getView only reads them back afterwards.
	 */
	public LibraryComponentAdapter(Context c, ArrayList<Component> componetList)
	{
		mContext = c;
		componetnArray = componetList;
		views = new Vector<View>();

		if(componetnArray != null) {
			for (Component component : componetnArray) {
				views.add(createView(component));
			}
		}
	}

	private View createView(Component component) {

		LinearLayout rL = new LinearLayout(mContext);
		rL.setOrientation(LinearLayout.VERTICAL);
		rL.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

		rL.setFocusable(false);
		// AbsListView layout params are needed because the tile itself is returned as the row; it
		// fills its cell.
		android.widget.AbsListView.LayoutParams layGrid = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rL.setLayoutParams(layGrid);

		ImageView imageView = new ImageView(mContext);

		// The icon is square, using the shared icon width for both sides, with 5px padding inside.
		LinearLayout.LayoutParams rLayout =
				new LinearLayout.LayoutParams(ApplicationPDB.widthIcon, ApplicationPDB.widthIcon);

		imageView.setLayoutParams(rLayout);
		imageView.setPadding(5, 5, 5, 5);

		// These margin changes still apply after setLayoutParams because the view holds this same
		// params object.
		rLayout.topMargin = 0;
		rLayout.bottomMargin = 0;
		rLayout.leftMargin = 0;
		rLayout.rightMargin = 0;


		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		rL.addView(imageView);

		TextView tV = new TextView(mContext);


		RelativeLayout rLtext = new RelativeLayout(mContext);


		LinearLayout.LayoutParams lL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lL.setMargins(0, 5, 0, 5);
		rLtext.setLayoutParams(lL);

		RelativeLayout.LayoutParams rLayoutText =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rLayoutText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rLayoutText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tV.setGravity(Gravity.CENTER);
		tV.setLayoutParams(rLayoutText);

		tV.setTextColor(Color.WHITE);
		tV.setTextSize(10);
		tV.setLines(2);
		rLtext.addView(tV);
		rL.addView(rLtext);

		// decodeFile gives null when the path is missing or not a decodable image; the bundled
		// icon is then used, so every tile gets a rounded image.
		Bitmap btmpImage = BitmapFactory.decodeFile(component.iconPath);

		if (btmpImage != null) {
			imageView.setImageBitmap(getRoundedCornerBitmap(btmpImage));
		} else {
			imageView.setImageBitmap(getRoundedCornerBitmap(
					BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon)));
		}

		tV.setText(component.componentName.trim());
		// Names without a space stay on one line rather than wrapping, while two lines of height
		// are still reserved so one-word captions align with wrapped ones.
		if(isSingleWord(component.componentName)) {
			tV.setSingleLine();
			tV.setLines(2);
		}
		rL.setTag(component);
		return rL;
	}

	/**
	 * True when the trimmed string has no space, e.g. "  Maps " counts as one word but "Road Maps"
	 * does not.
	 */
	public boolean isSingleWord(String str) {
		return str.trim().contains(" ") == false;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reads the component at the same index as its tile; an out-of-range position throws.
	 */
	public String getComponetUid(int position) {
		return componetnArray.get(position).UniqueID;
	}

	public String getComponetType(int position) {
		return componetnArray.get(position).componentType;
	}

	/**
	 * convertView is ignored: each position gets its own prebuilt tile, or null past the end of
	 * the stored tiles.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		if (position < views.size())
			v = views.get(position);

		return v;
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size whose corners, at a 12px radius, are
	 * transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// This opaque rounded rectangle only serves as a mask; its colour never shows in the
		// result.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask was drawn, so the bitmap shows inside the
		// rounded rectangle and the corners stay clear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

}
