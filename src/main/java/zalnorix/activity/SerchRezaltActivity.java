/*
 * Shows the search hits that belong to one component, chosen by the "componentUid" extra, in an
 * alphabetically sorted list with fast-scroll letter sections. onCreate filters the shared
 * SearchActivity.serchRezalt results by the parent component's UniqueID and passes the filtered
 * Vector to the adapter. The adapter's constructor sorts that Vector in place and builds the
 * letter index before the list is shown. onStart styles the window and the list, and a tap hands
 * the chosen result to its parent component's PreLoadComponenet.
 */
package zalnorix.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.SectionBaseAdapter;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.ComponentList;
import zalnorix.cpha.activity.R;

/**
 * The Class SerchRezaltActivity.
 */
public class SerchRezaltActivity extends BaseLancherListActivity  {
	SearchRezaltAdapter searchAdapter =null;
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// getExtras() is null when the intent carries no extras, so the activity must be started
		// with "componentUid" set.
		String uniqID = getIntent().getExtras().getString("componentUid");
		Component component = ComponentList.getInstance().getComponet(uniqID);
		this.setTitle(component.componentName);
		Vector<vReaderSearchResult> serchComponetRezalt =new Vector<vReaderSearchResult>();
		// The shared result list is only read here. Example: of five hits, two whose parent
		// UniqueID equals uniqID end up in serchComponetRezalt.
		for (vReaderSearchResult rez : SearchActivity.serchRezalt) {
			if (rez.getParentComponent().UniqueID.equals(uniqID)) {
				serchComponetRezalt.add(rez);
			}
		}
		
		// The adapter sorts this Vector in place, so list positions match indices in the sorted
		// order from here on.
		searchAdapter = new SearchRezaltAdapter(this, serchComponetRezalt);
		setListAdapter(searchAdapter);            
		getListView().setFastScrollEnabled(true);
		
		
	}
	protected void onStart()
	{
		super.onStart();
		getWindow().setBackgroundDrawableResource(R.color.MainBgColor);
		getListView().setScrollbarFadingEnabled(true);
		getListView().setBackgroundResource(R.color.MainBgColor);
		getListView().setCacheColorHint(Color.WHITE);
		// A one-pixel divider is drawn in MainFontColor between rows.
		getListView().setDividerHeight(1);	
		ColorDrawable dividerDrawable = new ColorDrawable(getResources().getColor(R.color.MainFontColor));
		getListView().setDivider(dividerDrawable);
		
	}

	@Override
	public boolean onSearchRequested() {
	    // Returning false keeps the search key from opening a new search from this screen.
	    return false;
	}

	/* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes the sorted Vector, so this is the same result the tapped row shows.
		vReaderSearchResult rezalt=(vReaderSearchResult)searchAdapter.getItem(position);
		rezalt.getParentComponent().PreLoadComponenet(this, rezalt);
		
	}
	
	/**
	 * The Class SearchRezaltAdapter.
	 */
	static class SearchRezaltAdapter extends SectionBaseAdapter  {
		
		/** The m inflater. */
		private LayoutInflater mInflater;
		
		/** The v search result. */
		private Vector < vReaderSearchResult > vSearchResult;
		
		/**
		 * Instantiates a new search rezalt adapter.
		 *
		 * @param context the context
		 * @param vSearchResult the v search result
		 */
		public SearchRezaltAdapter(Context context, Vector<vReaderSearchResult> vSearchResult)
		{
			mInflater = LayoutInflater.from(context);
			this.vSearchResult = vSearchResult;
			// process() must run before the list asks for sections, because it sorts the data and
			// fills the positions and sections fields inherited from SectionBaseAdapter.
			process();
		}
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {			
			return vSearchResult.size();
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {			
			return vSearchResult.get(position);
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// The row id is just the position in the sorted Vector.
			return position;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;             
			//get already available view or create new if necessary
			if (convertView == null) {
				// Inflation happens only for rows that have no recycled view; the holder keeps
				// both TextViews so later binds skip findViewById.
				convertView = mInflater.inflate(R.layout.search_list_item_layout, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.textSerchRezalt);
				holder.text.setTextColor(Color.BLACK);
				holder.textDescription = (TextView) convertView.findViewById(R.id.textDetailDescription);
				holder.textDescription.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			} else {
				//get holder back...much faster than inflate   
				holder = (ViewHolder) convertView.getTag();
			}
			vReaderSearchResult serchRez=vSearchResult.get(position);
			holder.text.setText(serchRez.text());
			
			holder.textDescription.setText(serchRez.detailText());
			
			return convertView;
		}
		
		/* (non-Javadoc)
		 * @see zalnorix.bll.SectionBaseAdapter#getSectionForPosition(int)
		 */
		@Override
		public int getSectionForPosition(int position) {
			// Returns the index of the row's uppercased first letter in sections, which process()
			// filled in the order letters first appear in the sorted data. text() must not be
			// empty, since substring(0, 1) throws on an empty string.
			return Arrays.binarySearch(sections, vSearchResult.get(position).text().substring(0, 1).toUpperCase());
		}		
		
		/**
		 * The Class ViewHolder.
		 */
		static class ViewHolder {
			
			/** The text. */
			TextView text;
			
			/** The text description. */
			TextView textDescription;
		}
		/* (non-Javadoc)
		 * @see zalnorix.bll.SectionBaseAdapter#process()
		 */
		@Override
		public void process() {

			// sort alphabetically by result text
			Collections.sort(vSearchResult,new Comparator<vReaderSearchResult>() {
				public int compare(vReaderSearchResult lhs, vReaderSearchResult rhs) {
					// The sort ignores case, so "apple" comes before "Banana".
					return lhs.text().compareToIgnoreCase(rhs.text());
				}
			});

			// positions maps each uppercased first letter to the index of the first row that
			// starts with it.
			positions = new HashMap<String, Integer>(30);
			ArrayList<String> helper = new ArrayList<String>(30);
			int pos = 0;
			
			for (int i = 0; i < vSearchResult.size(); i++) {
				String letter = vSearchResult.get(i).text().substring(0, 1).toUpperCase();
				// Example: sorted texts "apple", "Axe", "bolt" give positions A→0 and B→2, and
				// sections ["A", "B"].
				if (positions.get(letter) == null) {
					//add only firs occurrence  
					positions.put(letter, pos);
					helper.add(letter);
				}
				// pos counts every row, so it always equals i.
				pos++;	
			}

			sections = new String[helper.size()];
			for (int i = 0; i < helper.size(); i++) {
				sections[i] = helper.get(i);
			}
		}
	}

}
