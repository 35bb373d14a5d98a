package iNews;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import zalnorix.cpha.activity.R;

/**
 * Lists the articles of one section. The section is chosen by the "sectionIndex" extra, a position
 * from IPSectionList.getSection(int).
 */
public class NewsArticleActivity extends PoppedActivity {
	private IPSection _section;
	/**
	 * Five M's produce the full month name, e.g. "May 03, 2010".
	 */
	private static final DateFormat formatter = new SimpleDateFormat("MMMMM dd, yyyy");

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.newsarticleactivity);
        
        Bundle bundle = getIntent().getExtras();
        
        // get the Section
        int index = bundle.getInt("sectionIndex");
        // Returns null if the index no longer exists in the section list.
        _section = IPSectionList.sharedSectionList().getSection(index);
        if (_section == null) {
        	finish();
        	return;
        }

        // set the title accordingly
        setTitle(_section.getName());
        
        // populate the list control
        ListView listView = (ListView) findViewById(R.id.ListView01_NewsArticle);

        NewsArticleListAdapter adapter = new NewsArticleListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
            	Intent intent = new Intent(NewsArticleActivity.this,
            			NewsArticleMainActivity.class);
            	
            	// Pass section from the previous activity to the next
            	intent.putExtra("sectionIndex", IPSectionList
            			.sharedSectionList().getIndexForSection(_section));
            	// Pass the index of the clicked article to the next activity
            	intent.putExtra("articleIndex", arg2);
            	
            	startActivityForResult(intent, 1);
			}

        });
        
        // handling the "back" button
        findViewById(R.id.ImageButton01_NewsArticle)
			.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		popSomeActivity(2);
	        	}
        	});
        
        findViewById(R.id.ImageButton01_NewsArticle)
			.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView)v).setImageResource(R.drawable.library_selected);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView)v).setImageResource(R.drawable.library);
					}
					// Returning false lets the click listener still fire after the image swap.
					return false;
				}
        	});
        
        // The adapter of the news article list observes the section,
        // so when the section posts updates to its observers, the adapter gets notified.
        _section.addObserver(adapter);
    }
    
    private class NewsArticleListAdapter extends BaseAdapter implements IPSectionListener {
    	 private LayoutInflater mInflater;

    	 public NewsArticleListAdapter() {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = LayoutInflater.from(NewsArticleActivity.this);
    	}

    	public int getCount() {
	        return _section.getTotalArticleCount();
    	}

		/**
		 * Returns the position, not the article. Rows look articles up by position in getView.
		 */
		public Object getItem(int pos) {
	        return pos;
    	}

    	public long getItemId(int pos) {
	        return pos;
    	}

		// Make a view to hold each row
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vv = convertView;

			// A ViewHolder keeps references to children views to avoid unneccessary calls
			if (vv == null) {
				// Inflated without a parent. The row is attached by the ListView.
				vv = mInflater.inflate(R.layout.newsarticlecell,
						null);
				holder = new ViewHolder();

				holder.titleLabel = (TextView) vv.findViewById(R.id.TextView01_NewsArticleCell);
				holder.dateLabel = (TextView) vv.findViewById(R.id.TextView02_NewsArticleCell);

				vv.setTag(holder);
			} else {
				holder = (ViewHolder) vv.getTag();
			}
	
			// Rows follow the section's sort order, so row N is the Nth article.
			IPArticle article = _section.getArticleAtIndex(position);

			// customize the color depends on if the article is read or not
			holder.dateLabel.setTextColor(
				article.isRead() ? Color.GRAY : Color.BLUE);
			
			holder.titleLabel.setText(article.getTitle());;
			holder.dateLabel.setText(formatter.format(article.getEffectiveDate()));

			return vv;
		}

		// Reloads the list. This is called by the _section model when updates are available.
		public void IPSectionChanged() {
			notifyDataSetChanged();
		}

		/**
		 * Holds the two labels of a recycled row.
		 */
		public class ViewHolder {
	        public TextView titleLabel;
	        public TextView dateLabel;
    	}
    }

}
