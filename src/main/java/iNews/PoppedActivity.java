/*
 * Base activity that gives subclasses a custom title bar and a way to close several stacked
 * screens at once. popSomeActivity finishes the current screen with RESULT_OK and leaves the
 * remaining count in a static field. Each PoppedActivity that launched it for a result gets
 * RESULT_OK and pops again with that count, until the count reaches zero.
 */
package iNews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import zalnorix.cpha.activity.R;

public class PoppedActivity extends Activity {
	private boolean customTitleSupported;
	/**
	 * It is static so the remaining count carries from the finishing activity to the one below it.
	 */
	private static int popCount = 0;
	/**
	 * Subclasses set this to false before calling super.onCreate to skip the custom title request.
	 */
	protected boolean allowCastomTitle = true;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(allowCastomTitle) {
			// requestWindowFeature must run before setContentView, so subclasses call
			// super.onCreate first.
			customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		
	}
	
	@Override
	public void setTitle(CharSequence cs) {
		
		if (customTitleSupported) {
		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		    // Clearing the flag means the title layout is installed only on the first call.
		    customTitleSupported = false;
		}
		
		TextView titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
		titleTextView.setText(cs);
	}
	
	
	
	// This method used to pop some activity according to 'popCount' value. It used with 'setResult' and 'startActivityForResult' to 
	// go to exact activity. 
	public void popSomeActivity(int pCount) {
		
		if(pCount > 0) {
			// Example: a count of 2 stores 1 and finishes; the activity below calls
			// popSomeActivity(1), stores 0 and finishes; the next one gets 0 and stays. A count of
			// zero or less does nothing.
			popCount = pCount - 1;
			
			this.setResult(RESULT_OK);
			this.finish();
		}
		
	}
	
	public boolean onSearchRequested() {
		
		return false;
	}
	
	
	
	// result callback
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			
			popSomeActivity(popCount);
			
		}
	}
	
	
	
	
}
