/*
 * Shared base for screens that installs a custom title bar on first use, records itself as the
 * app's current activity when started, and closes several screens in a row through activity
 * results. A screen sets the static popCount and finishes with RESULT_OK. Each parent's
 * onActivityResult then calls popSomeActivity, which lowers the shared count and finishes that
 * parent in turn until the count reaches zero.
 */
package pelsaTra.vReader.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.vreader;

import zalnorix.cpha.activity.R;

/**
 * Base activity with a custom title bar that keeps the navigation stack in sync.
 * A child returning RESULT_OK makes this activity pop itself as long as popCount
 * says more levels have to go; RESULT_CANCELED pops one stack entry and saves the state.
 */
public abstract class StackPopActivity extends Activity {
	public static int 	popCount = 0; // Number of activities still to be popped
	private boolean customTitleSupported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so the request is made here
		// in onCreate. The returned flag records whether the custom title can still be installed
		// later.
		customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
		// Whichever of setTitle or getTitleButton runs first installs the title layout. Clearing
		// the flag keeps the other from installing it a second time.
		if (customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			customTitleSupported = false;
		}
		
		TextView titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
		titleTextView.setText(title);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		vreader.currentActivity = this;
		NavigationStack stackInstance = NavigationStack.GetInstance();
		if(stackInstance.getNavigationLock()) {
			stackInstance.IncrementCurrent();
			stackInstance.NavigateToCurrent();
		}
	}
	
	protected ImageView getTitleButton(int titleButtonRes)
	{
		if (customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			customTitleSupported = false;
		}
		
		ImageView titleImageButton = (ImageView) findViewById(R.id.ImageButton01_TitleBar);
		titleImageButton.setVisibility(View.VISIBLE);
		return titleImageButton;
	}

	/**
	 * Example: with popCount 2, this screen finishes with RESULT_OK and leaves the count at 1. Its
	 * parent sees RESULT_OK with a count above zero, so it finishes too and leaves 0. The screen
	 * below that then stays open.
	 */
	void popSomeActivity(int popCount) {
		if(popCount > 0) {
			if(popCount < NavigationStack.GetInstance().Size()) {
				NavigationStack.GetInstance().Pop();
			}
			
			// The parameter hides the static field, so the decremented value is written back
			// through this.popCount, where every other screen reads it.
			this.popCount = popCount - 1;
			
			setResult(RESULT_OK);
			this.finish();
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			if(this.popCount > 0) {
				this.popSomeActivity(this.popCount);
			}
		}
		else if(resultCode == RESULT_CANCELED) {
			// An Activity reports RESULT_CANCELED unless it sets a result, so a child closed with
			// the back key drops its stack entry here, and the remaining state is then saved.
			NavigationStack.GetInstance().Pop();
			NavigationStack.GetInstance().saveCurrentState();
		}
	}
}
