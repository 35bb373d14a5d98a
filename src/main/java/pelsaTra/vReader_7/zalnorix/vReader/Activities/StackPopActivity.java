/*
 * Base for the app's screens that installs a shared custom title bar and unwinds a chain of
 * activities in step with the NavigationStack. popSomeActivity pops one stack entry, stores how
 * many more screens should close in the static popCount, and finishes with RESULT_OK. Each
 * parent's onActivityResult repeats this until popCount reaches zero.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

import zalnorix.cpha.activity.R;

public abstract class StackPopActivity extends Activity
{

    private boolean customTitleSupported;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView, so subclasses call super.onCreate
		// first.
		customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void setTitle(CharSequence cs)
	{
		// The title layout is applied only once. Both setTitle and getTitleButton clear the flag
		// after applying it, so whichever runs first installs the title bar.
		if (customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			customTitleSupported = false;
		}
		TextView titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
		titleTextView.setText(cs);
	}

	public void onStart()
	{
		super.onStart();
		vreader.currentActivity = this;

		NavigationStack stack = NavigationStack.GetInstance();
		// continue a pending navigation
		if (stack.getNavigationLock())
		{
			stack.IncrementCurrent();
			stack.NavigateToCurrent();
		}
	}

	protected ImageView getTitleButton(final int titleButtonRes)
	{
		if (customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			customTitleSupported = false;
		}
		ImageView titleImageButton =
				(ImageView) findViewById(R.id.ImageButton01_TitleBar);
		titleImageButton.setVisibility(View.VISIBLE);
		return titleImageButton;
	}

	void popSomeActivity(int upCount)
	{
		if (upCount > 0)
		{
			// Example, when each parent is a StackPopActivity awaiting this result: upCount 3
			// closes this screen with popCount 2, and the parents then close with popCount 1 and
			// 0. The next parent's popSomeActivity(0) does nothing.
			popCount = upCount - 1;
			{
				NavigationStack.GetInstance().Pop();
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public boolean onSearchRequested()
	{
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			popSomeActivity(popCount);
		} else if (resultCode == RESULT_CANCELED)
		{
			// A cancelled child, such as one left with Back, removes only its own stack entry.
			NavigationStack.GetInstance().Pop();
		}
	}

	public static int popCount = 0;
}
