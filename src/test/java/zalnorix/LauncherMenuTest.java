/*
 * Checks that the home screen's options menu holds four items, that its first and fourth items
 * open CatalogView and UpdateActivity, and that the search key opens SearchActivity. Robolectric
 * records the started intents instead of launching them.
 */
package zalnorix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import zalnorix.activity.CatalogView;
import zalnorix.activity.SearchActivity;
import zalnorix.activity.UpdateActivity;
import zalnorix.cpha.activity.zalnorix_2;

@RunWith(RobolectricTestRunner.class)
public class LauncherMenuTest extends LauncherTestBase {

	@Test
	public void theMenuAndTheSearchKeyOpenTheirScreens() throws Exception {
		agreedBefore();
		zalnorix_2 activity = Robolectric.buildActivity(zalnorix_2.class).setup().get();
		waitForGrid(activity);

		// The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, which lets the
		// test click items without a real options panel.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		assertEquals("Add-ons", menu.getItem(0).getTitle().toString());
		((RoboMenuItem) menu.getItem(0)).click();
		assertEquals(CatalogView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		((RoboMenuItem) menu.getItem(3)).click();
		assertEquals(UpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.onSearchRequested();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
