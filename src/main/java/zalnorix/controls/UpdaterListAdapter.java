/*
 * Binds a download phase's items to rows inflated from a layout, each showing an icon, package
 * name, state text and progress bar. getView fills rows by position from the download item list
 * and records every newly inflated row in listViews, tagged with a ViewHolder naming the item it
 * currently shows. setProggress and setTextOfListItemView use that record to find a row by its
 * item and update it in place without rebinding the list. The constructor separately collects the
 * phase's actions whose file path contains "/Components/", and getPositionByItem searches only
 * that subset.
 */
package zalnorix.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.ImageLoader;
import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.ActionItems.DownloadAction;
import zalnorix.bll.netUpdate.UpdateMenager;
import zalnorix.cpha.activity.R;

public class UpdaterListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	ActionPhase phase = null;
	Context mContext;
	/**
	 * Every row this adapter has inflated; recycled rows are not added again, and each row's
	 * holder tracks whichever item it shows now.
	 */
	ArrayList<View> listViews;
	ArrayList<ActionItem> dActionList;
	ArrayList<DownloadItem> dItemsList;

	boolean isFirstLoad = false;

	public ImageLoader loader;

	public UpdaterListAdapter(Context context, ActionPhase download) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		phase = download;
		mContext = context;
		listViews = new ArrayList<View>();
		dActionList = new ArrayList<ActionItem>();

		// Row count and row contents come from this list, not from the filtered actions.
		dItemsList = download.getDownloadActions();

		loader=ApplicationPDB.getImageLoader(context.getApplicationContext());


		for (ActionItem action : download.getActions()) {
			// Every action is cast to DownloadAction, so the phase must hold only download actions
			// or the cast throws.
			if (((DownloadAction) action).getFile().getPath().contains("/Components/"))
				dActionList.add(action);
		}
	}



	public int getCount() {
		return dItemsList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	/**
	 * Linear search over inflated rows comparing bound items with equals; returns null for a null
	 * item or when no row currently shows it, for instance after its row was rebound to another
	 * item.
	 */
	public ViewHolder getViewHolder(	DownloadItem actionItem) {
		if (actionItem != null && listViews != null) {
			for (int i = 0; i < listViews.size(); i++) {
				ViewHolder holder = (ViewHolder) listViews.get(i).getTag();

				if (holder.actionItem != null && holder.actionItem.equals(actionItem))
					return holder;
			}
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary calls
// to findViewById() on each row.
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_icon_text_progress, null);


			// Creates a ViewHolder and store references to the children views
// we want to bind data to.
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.textDownload);
			holder.text.setTextColor(Color.BLACK);

			holder.textdescrition = (TextView) convertView.findViewById(R.id.textDetailDescription);
			holder.textdescrition.setTextColor(Color.BLACK);
			holder.icon = (ImageView) convertView.findViewById(R.id.iconDownload);

			holder.prB = (ProgressBar) convertView
					.findViewById(R.id.progress_horizontalDownload);

			convertView.setTag(holder);
			listViews.add(convertView);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		DownloadItem action = dItemsList.get(position);


		holder.icon.setTag(action.iconUrl);
		// The cast requires the adapter's context to be an Activity.
		loader.DisplayImage(action.iconUrl, (Activity) mContext, holder.icon);

		holder.text.setText(action.pakageName);

		// Rebinding overwrites the holder's item, which is what lets getViewHolder follow recycled
		// rows.
		holder.actionItem = action;

		holder.textdescrition.setText(UpdateMenager.getTextByState(action.ActionPhaseProccess));

		// With a product and phase 0 to 3 the bar shows the fractional progress times 1000, e.g.
		// 0.42 becomes 420; phase -1 shows 0, and every other case shows 1000.
		if(action.itemProduct != null && action.ActionPhaseProccess >= 0 && action.ActionPhaseProccess <= 3) {
			holder.prB.setProgress((int) (action.itemProduct.Progress() * 1000));
		}
		else if(action.ActionPhaseProccess == -1)
			holder.prB.setProgress(0);
		else
			holder.prB.setProgress(1000);
		return convertView;
	}

	/**
	 * Matches by uuid and returns the index within the component-only action list, or -1 when
	 * absent.
	 */
	public int getPositionByItem(ActionItem item) {
		int i = -1;
		for (i = 0; i < dActionList.size(); i++) {
			if (dActionList.get(i).uuid.equals(item.uuid))
				return i;
		}
		return -1;
	}

	/**
	 * Does nothing if no inflated row currently shows the item.
	 */
	public void setProggress(DownloadItem item, int progressValue) {
		ViewHolder holder = getViewHolder(item);
		if (holder != null) {
			holder.prB.setProgress(progressValue);
		}
	}

	public void setTextOfListItemView(DownloadItem item, String text) {
		ViewHolder holder = this.getViewHolder(item);

		if (holder != null)
			getViewHolder(item).textdescrition.setText(text);
	}

	/**
	 * Cached child views of one row plus the item bound to it, stored as the row's tag.
	 */
	static class ViewHolder {

		TextView text;
		TextView textdescrition;
		ImageView icon;
		ProgressBar prB;
		DownloadItem actionItem;
	}
}
