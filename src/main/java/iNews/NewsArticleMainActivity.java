package iNews;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import zalnorix.cpha.activity.R;

/**
 * Shows one article of a section in a WebView, with prev, next, save and delete. An article shown
 * for 10 seconds is marked read.
 */
public class NewsArticleMainActivity extends PoppedActivity {
	private IPArticle _currentArticle;
	private IPSection _section;
	private Timer _timer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsarticlemainactivity);
        
        Bundle bundle = getIntent().getExtras();
        
        // get the Section
        int sectionIndex = bundle.getInt("sectionIndex");
        // Position of the article within the section's sorted order.
        int articleIndex = bundle.getInt("articleIndex");
        _section = IPSectionList.sharedSectionList().getSection(sectionIndex);
        if (_section == null) {
        	finish();
        	return;
        }

        // set the title accordingly
        setTitle("Article");

        
        
        // handling the "library" button
        findViewById(R.id.ImageButton01_NewsArticleMain)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popSomeActivity(3);
	        	}
        	});
        
        findViewById(R.id.ImageButton01_NewsArticleMain)
			.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView)v).setImageResource(R.drawable.library_selected);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView)v).setImageResource(R.drawable.library);
					}
					// Returning false keeps the click listener working after the image swap.
					return false;
				}
        	});
        
        // handling the "back" button
        findViewById(R.id.ImageButton02_NewsArticleMain)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prevArticle();
	        	}
        	});
        
        findViewById(R.id.ImageButton02_NewsArticleMain)
			.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView)v).setImageResource(R.drawable.back_selected);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView)v).setImageResource(R.drawable.back);
					}
					return false;
				}
        	});

        // handling the "forward" button
        findViewById(R.id.ImageButton03_NewsArticleMain)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextArticle();
	        	}
        	});
        
        findViewById(R.id.ImageButton03_NewsArticleMain)
			.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView)v).setImageResource(R.drawable.forward_selected);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView)v).setImageResource(R.drawable.forward);
					}
					return false;
				}
        	});

        // handling the "save" button
        findViewById(R.id.ImageButton04_NewsArticleMain)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveArticle();
	        	}
        	});
        
        // handling the "delete" button
        findViewById(R.id.ImageButton05_NewsArticleMain)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteArticle();
	        	}
        	});
        
        updateCurrentArticle(_section.getArticleAtIndex(articleIndex));
    }
    
    private void nextArticle() {
    	// The position is looked up fresh each time, because removals shift positions.
    	int newIndex = _section.getIndexOfArticle(_currentArticle) + 1;
    	if (newIndex < _section.getTotalArticleCount()) {
    		updateCurrentArticle(_section.getArticleAtIndex(newIndex));
    	}
    }
    
    private void prevArticle() {
    	int newIndex = _section.getIndexOfArticle(_currentArticle) - 1;
    	if (newIndex >= 0) {
    		updateCurrentArticle(_section.getArticleAtIndex(newIndex));
    	}
    }
    
    private void saveArticle() {
    	// Actions when saving an article
    	// 1. Remove the article from the old section
    	// 2. Add the article to the saved section
    	// 3. Set the noExpire bit of the article to true
    	// 4. Find the new previous article and update the web view
    	int index = _section.getIndexOfArticle(_currentArticle);
    	// Removal may drop an emptied section from the shared list. This activity keeps its own
    	// reference.
    	_section.removeArticle(_currentArticle);
    	// "saved" is created here if it does not exist yet.
    	IPSectionList.sharedSectionList().getSection("saved").addArticle(_currentArticle);
    	// Persisting the flag makes the next load from disk place the article in the saved
    	// section.
    	_currentArticle.setIsNoExpire(true);
    	afterRemove(index);
    }
    
    private void deleteArticle() {
    	// Actions when deleting an article
    	// 1. Remove the article from the section
    	// 2. Delete the article files from the file system
    	// 3. Find the new previous article and update the web view
    	int index = _section.getIndexOfArticle(_currentArticle);
    	_section.removeArticle(_currentArticle);
    	removeDir(_currentArticle.getFolder());
    	afterRemove(index);
    }
    
    /**
     * Children are deleted first because File.delete does not remove a non-empty directory.
     */
    private void removeDir(String path) {
    	File file = new File(path);
    	if (file.isDirectory())
    	{
    		for (String subFile: file.list()) {
    			removeDir(path + "/" + subFile);
    		}
    	}
    	file.delete();
    }
    
    /**
     * With 3 articles, removing position 2 leaves 2, so position 1 is shown. Removing position 0
     * shows the former second article at the new position 0.
     */
    private void afterRemove(int prevIndex) {
    	// With nothing left to show, the viewer is closed.
    	if (_section.getTotalArticleCount() == 0) {
    		popSomeActivity(2);
    	} else {
    		if (prevIndex >= _section.getTotalArticleCount()) {
    			prevIndex--;
    		}
    		updateCurrentArticle(_section.getArticleAtIndex(prevIndex));
    	}
    }
    
    public void updateCurrentArticle(IPArticle article) {
    	// Reopening the same article is ignored, so the page is not reloaded and the read timer is
    	// not restarted.
    	if (!article.equals(_currentArticle)) {
	    	_currentArticle = article;
	    	WebView wb = (WebView)findViewById(R.id.WebView01_NewsArticleMain);
	    	// The page is loaded from the article folder's article.html.
	    	wb.loadUrl("file://" + _currentArticle.getArticlePath());
	    	startTimer();
	    	updateButtonState();
    	}
    } 
    
    public void updateButtonState() {
    	// hide previous button if the current article is the first article in the section.
    	findViewById(R.id.ImageButton02_NewsArticleMain).setVisibility(
    			_section.getIndexOfArticle(_currentArticle) > 0 ? View.VISIBLE : View.INVISIBLE);
    	// hide next button if the current article is the last article in the section
    	findViewById(R.id.ImageButton03_NewsArticleMain).setVisibility(
    			_section.getIndexOfArticle(_currentArticle) < _section.getTotalArticleCount() - 1 ? View.VISIBLE : View.INVISIBLE);
    	// hide save button if the current article is in the saved section
    	findViewById(R.id.ImageButton04_NewsArticleMain).setVisibility(
    			_section.getShortName().equals("saved") ? View.INVISIBLE : View.VISIBLE);
    } 

    /**
     * A cancelled Timer cannot be reused, so startTimer creates a new one each time.
     */
    private void resetTimer() {
    	if (_timer != null) {
    		_timer.cancel();
    		_timer.purge();
    	}
    }

    private void startTimer() {
    	resetTimer();
    	if (!_currentArticle.isRead()) {
    		// mark the article as read after it has been shown for 10 seconds
    		_timer = new Timer();
    		// Scheduled 10000 ms ahead. Articles already read get no timer.
    		_timer.schedule(new ReadTimerTask(_section, _currentArticle), 10000);
    	}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Leaving the screen cancels the pending mark, so an article shown under 10 seconds stays
    	// unread.
    	resetTimer();
    }
    
	private class ReadTimerTask extends TimerTask {
		private IPSection _section;
		private IPArticle _article;

		public ReadTimerTask(IPSection section, IPArticle article) {
			_section = section;
			_article = article;
		}
		
		/**
		 * Runs on the Timer thread. setIsRead bypasses the section counter, hence the recount.
		 * Observers update views, so they are notified on the UI thread.
		 */
		public void run() {
			Log.v("Timer", "Timer is started for article " + _article.getTitle());
			_article.setIsRead(true);
			_section.readArticleRecount();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_section.notifyObservers();
				}
			});
		}

	}
	
}
