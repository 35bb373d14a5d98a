/*
 * Reads the reader's screens under Robolectric, where starting an activity only records its
 * intent. next pops that intent, checks its target class and builds the activity from it. The
 * other helpers read the title bar, the HTML last loaded into a web view and a list row's text,
 * and follow a link by calling the web view client as a tap would.
 */
package pelsaTra.vReader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import zalnorix.cpha.activity.R;

/**
 * Reading the reader's screens in tests: the next screen an activity started, its title bar, the
 * page a web view shows, following a link in a document's web view and a list row's text.
 */
public class Screens {

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Fails if nothing was started, since the intent is then null.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.TextView01_TitleBar)).getText().toString();
	}

	public static String page(WebView view) {
		// Only content loaded with loadDataWithBaseURL is seen here.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	public static void followLink(Activity document, String href) {
		WebView view = (WebView) document.findViewById(R.id.Webview01_Document);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, href);
	}

	public static String rowText(ListView list, int position, int textId) {
		// Builds a fresh row view from the adapter rather than reading one on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}
}
