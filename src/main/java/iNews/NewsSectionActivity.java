/*
 * Shows the sections of a shared section list in a list view, and opens an article screen for a
 * tapped section. onCreate takes the component ID from the launching intent, cleans up the shared
 * list and gives it that ID, then attaches an adapter. The adapter reads section names and article
 * counts straight from the shared list each time it draws a row. The adapter is registered as the
 * list's main observer, so a change reported through IPSectionChanged redraws the rows. Going back
 * uses the pop chain in PoppedActivity.
 */
package iNews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import zalnorix.cpha.activity.R;

public class NewsSectionActivity extends PoppedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.newssectionactivity);
		
		
		// This value is kept when extras are null or carry no "UniqueID" key.
		String UniqueID = "8565B666-2928-4CB0-9C43-65828A98BC54";		// default
		Bundle b = getIntent().getExtras();
		if(b != null) {
			if(b.containsKey("UniqueID")) {
				UniqueID = b.getString("UniqueID");
				
				Log.i("iNews Section UNIQ ID", UniqueID);
			}
		}
		
		
		// Cleanup comes first and the new ID is set after it, so cleanup does not act on the ID
		// for this screen.
		IPSectionList.cleanup();
		
		IPSectionList.setComponentUniqueID(UniqueID);
		
		
		setTitle("E-News");
		
		
		ListView listView = (ListView)findViewById(R.id.ListView01_NewsSection);
		listView.setScrollbarFadingEnabled(true);
		listView.setBackgroundResource(R.color.MainBgColor);
		listView.setCacheColorHint(Color.WHITE);
		listView.setDividerHeight(1);
		ColorDrawable dividerDrawable = new ColorDrawable(getResources().getColor(R.color.MainFontColor));
		listView.setDivider(dividerDrawable);
		listView.bringToFront();
		
		NewsSectionListAdapter adapter = new NewsSectionListAdapter();
		listView.setAdapter(adapter);
		
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				Intent i = new Intent(NewsSectionActivity.this, NewsArticleActivity.class);
				// The row position is passed as the section index, since getCount and getView map
				// rows one to one onto the shared list's sections.
				i.putExtra("sectionIndex", arg2);
				
				// Starting it for a result lets a pop chain begun in the article screen come back
				// through PoppedActivity.onActivityResult.
				NewsSectionActivity.this.startActivityForResult(i, 1);
				
			}
		});
		
		
		// back button action
		findViewById(R.id.ImageButton01_NewsSection).setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				
				// A count of one finishes only this screen: popCount becomes zero, so the activity
				// below stops the chain.
				NewsSectionActivity.this.popSomeActivity(1);
				
			}
		});
		
		
		findViewById(R.id.ImageButton01_NewsSection).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				if(arg1.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)arg0).setImageResource(R.drawable.library_selected);
				}
				else if(arg1.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)arg0).setImageResource(R.drawable.library);
				}
				
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the image swap.
				return false;
			}
		});
		
		
		
		// From here on, changes the shared list reports go to this adapter's IPSectionChanged.
		IPSectionList.sharedSectionList().setMainObserver(adapter);
		
		
		
	}
	
	
	
	
	
	/**
	 * Holds no copy of the sections; count and row contents are read from the shared list on each
	 * call.
	 */
	private class NewsSectionListAdapter extends BaseAdapter implements IPSectionListener {

		private LayoutInflater mInflater;
		
		public NewsSectionListAdapter() {
			mInflater = LayoutInflater.from(NewsSectionActivity.this);
		}

		@Override
		public int getCount() {
			return IPSectionList.sharedSectionList().getSections().size();
		}

		@Override
		public Object getItem(int arg0) {
			// Item and ID are both just the position, so callers get no section object from the
			// adapter.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;
			if (convertView == null) {
				// A row is inflated only when there is none to recycle, and the holder in its tag
				// saves repeated findViewById lookups on reuse.
				convertView = mInflater.inflate(R.layout.newssectioncell, null);
				
				holder = new ViewHolder();
				holder.sectionNameLabel = (TextView) convertView.findViewById(R.id.TextView01_NewsSectionCell);
				holder.articleCountLabel = (TextView) convertView.findViewById(R.id.TextView02_NewsSectionCell);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			IPSection sec = IPSectionList.sharedSectionList().getSection(index);
			// If there is no section at this index the labels stay as they are, so a recycled row
			// keeps its earlier text.
			if(sec != null) {
				holder.sectionNameLabel.setText(sec.getName());
				// Shows unread over total: 10 articles with 3 read gives "(7/10)".
				holder.articleCountLabel.setText("(" + (sec.getTotalArticleCount() - sec.getReadArticleCount()) + "/" + sec.getTotalArticleCount() + ")");
			}
			
			return convertView;
		
		
		
		}

		@Override
		public void IPSectionChanged() {
			
			notifyDataSetChanged();
		}
		
		
		
		
		
		public class ViewHolder {
			
			public TextView sectionNameLabel;
			public TextView articleCountLabel;
		}
		
	}

	
	
	
	
	
}
