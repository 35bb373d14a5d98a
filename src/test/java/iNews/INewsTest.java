/*
 * Drives the news screens through Robolectric the way a user would. Each test writes fresh sample
 * articles, opens the component from a bare launcher activity, and builds every following screen
 * from the intent the previous screen started. The section list is shared static state
 * (IPSectionList), so it is cleared before and after each test. Some tests read or change that
 * list directly. Row views always come from the list adapters, never from what is drawn on screen.
 */
package iNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.iNewsComponent;
import zalnorix.cpha.activity.R;

/**
 * The news screens as the launcher opens them: sections with their counts, a section's
 * articles, the article view with next, save and delete, and the read mark.
 */
@RunWith(RobolectricTestRunner.class)
public class INewsTest {
	private File articles;
	private Activity launcher;

	@Before
	public void setUp() throws Exception {
		ApplicationPDB.mContext = RuntimeEnvironment.getApplication();
		// Clearing the shared list here and in tearDown keeps sections loaded by one test out of
		// the next.
		IPSectionList.cleanup();
		// the component folder is fixed for the whole run, so each test starts from fresh articles
		ApplicationPDB.deleteFiles(new File(ApplicationPDB.getComponenFilePath(), INewsSample.UNIQUE_ID));
		// The articles folder is <component path>/NEWS-FEED-1/articles, the same folder the
		// component is given through its parent.
		articles = new File(ApplicationPDB.getComponenFilePath(), INewsSample.UNIQUE_ID + "/articles");
		INewsSample.writeArticles(articles);
		// A bare activity is enough as the launcher, because the tests only read the intents it
		// starts.
		launcher = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		IPSectionList.cleanup();
	}

	/**
	 * Builds the component from the same properties the launcher would read. The folder passed is
	 * the component folder above articles.
	 */
	private iNewsComponent newsComponent(String uniqueID) {
		Properties info = new Properties();
		info.setProperty("PDAV-ComponentName", "iNews");
		info.setProperty("PDAV-UniqueID", uniqueID);
		info.setProperty("PDAV-ComponentType", "3");
		return new iNewsComponent(info, articles.getParent(), launcher);
	}

	private NewsSectionActivity startedSections() {
		// This is the intent most recently started from the launcher and not yet taken. Calling it
		// twice returns a different intent or none.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(NewsSectionActivity.class, intent).setup().get();
	}

	/** Opens the news component from the launcher's grid. */
	private NewsSectionActivity openSections() {
		// PreLoadComponenet must start the sections screen from the launcher, or startedSections
		// has no intent to build from.
		newsComponent(INewsSample.UNIQUE_ID).PreLoadComponenet(launcher);
		return startedSections();
	}

	private static int sectionCount(NewsSectionActivity sections) {
		return ((ListView) sections.findViewById(R.id.ListView01_NewsSection)).getAdapter().getCount();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on each call, so a row never
		// reflects a reused view.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the section's article list from the sections screen. */
	private NewsArticleActivity openSection(NewsSectionActivity sections, String name) {
		ListView list = (ListView) sections.findViewById(R.id.ListView01_NewsSection);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i), R.id.TextView01_NewsSectionCell).equals(name)) {
				// The id passed equals the position, matching what the adapter rows use here.
				list.performItemClick(row(list, i), i, i);
				Intent intent = shadowOf(sections).getNextStartedActivity();
				return Robolectric.buildActivity(NewsArticleActivity.class, intent).setup().get();
			}
		}
		// Reached only when no row carries that section name.
		throw new AssertionError("no section " + name);
	}

	private NewsArticleMainActivity openArticle(NewsArticleActivity section, int position) {
		ListView list = (ListView) section.findViewById(R.id.ListView01_NewsArticle);
		list.performItemClick(row(list, position), position, position);
		Intent intent = shadowOf(section).getNextStartedActivity();
		return Robolectric.buildActivity(NewsArticleMainActivity.class, intent).setup().get();
	}

	private static String shownArticle(Activity article) {
		// The shown article is read from the last URL the WebView loaded. For example,
		// .../articles/102/article.html gives the folder name 102.
		String url = shadowOf((WebView) article.findViewById(R.id.WebView01_NewsArticleMain)).getLastLoadedUrl();
		return new File(url).getParentFile().getName();
	}

	@Test
	public void sectionsShowUnreadAndTotalCountsOfArticlesInEffect() {
		// The second cell shows (unread/total). World News: Alpha is unread and Beta read, giving
		// (1/2). Health: Gamma is unread, and Delta is not yet in effect, giving (1/1).
		NewsSectionActivity sections = openSections();

		assertEquals("E-News", text(sections.getWindow().getDecorView(), R.id.TextView01_TitleBar));
		ListView list = (ListView) sections.findViewById(R.id.ListView01_NewsSection);
		Map<String, String> counts = new HashMap<String, String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			counts.put(text(row(list, i), R.id.TextView01_NewsSectionCell), text(row(list, i), R.id.TextView02_NewsSectionCell));
		assertEquals(2, counts.size());
		assertEquals("(1/2)", counts.get("World News"));
		assertEquals("(1/1)", counts.get("Health"));
	}

	@Test
	public void articlesWithNoUsableEffectiveDateStayOutOfTheSections() throws Exception {
		// Zeta has no effective date, and Eta's date is not in the ISO form the other articles
		// use. Neither gets counted, so the totals stay at 2 and 1.
		INewsSample.writeArticle(new File(articles, "106"), "Zeta", "World News", "world", null, false, false);
		INewsSample.writeArticle(new File(articles, "107"), "Eta", "Health", "health", "May 5, 2010", false, false);

		assertEquals(2, sectionCount(openSections()));
		assertEquals(2, IPSectionList.sharedSectionList().getSection("world").getTotalArticleCount());
		assertEquals(1, IPSectionList.sharedSectionList().getSection("health").getTotalArticleCount());
	}

	@Test
	public void childFeedOpensWithItsOwnArticles() {
		// The reader component has an id of its own. It runs a child whose UniqueID is the feed's,
		// and the screen it opens shows the feed's two sections.
		Component feed = new Component(launcher);
		feed.UniqueID = INewsSample.UNIQUE_ID;
		newsComponent("NEWS-READER").runChaildComponent(feed, launcher);

		assertEquals(2, sectionCount(startedSections()));
	}

	@Test
	public void articleListShowsNewestFirstWithUnreadMarked() {
		// Beta (May 4) comes before Alpha (May 3). The read article's date is gray and the unread
		// one's is blue.
		NewsArticleActivity section = openSection(openSections(), "World News");

		ListView list = (ListView) section.findViewById(R.id.ListView01_NewsArticle);
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		View second = row(list, 1);
		assertEquals("Beta", text(first, R.id.TextView01_NewsArticleCell));
		assertEquals("May 04, 2010", text(first, R.id.TextView02_NewsArticleCell));
		assertEquals(Color.GRAY, ((TextView) first.findViewById(R.id.TextView02_NewsArticleCell)).getCurrentTextColor());
		assertEquals("Alpha", text(second, R.id.TextView01_NewsArticleCell));
		assertEquals(Color.BLUE, ((TextView) second.findViewById(R.id.TextView02_NewsArticleCell)).getCurrentTextColor());
	}

	@Test
	public void sectionScreensOpenedForASectionThatIsGoneCloseAgain() {
		// The intents for an article and a section are taken first, and both sections are removed
		// afterwards. Because both are removed, it does not matter which section row 1 is.
		NewsSectionActivity sections = openSections();
		NewsArticleActivity health = openSection(sections, "Health");
		ListView list = (ListView) health.findViewById(R.id.ListView01_NewsArticle);
		list.performItemClick(row(list, 0), 0, 0);
		Intent article = shadowOf(health).getNextStartedActivity();
		list = (ListView) sections.findViewById(R.id.ListView01_NewsSection);
		list.performItemClick(row(list, 1), 1, 1);
		Intent section = shadowOf(sections).getNextStartedActivity();
		IPSectionList.sharedSectionList().removeSection(IPSectionList.sharedSectionList().getSection("health"));
		IPSectionList.sharedSectionList().removeSection(IPSectionList.sharedSectionList().getSection("world"));

		// Screens built after their section has disappeared finish at once instead of showing.
		assertTrue(Robolectric.buildActivity(NewsArticleActivity.class, section).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(NewsArticleMainActivity.class, article).setup().get().isFinishing());
	}

	@Test
	public void articleViewGoesNextSavesAndDeletes() {
		NewsSectionActivity sections = openSections();
		// Row 0 of World News is Beta, folder 102, the newest. Button 02 is hidden while the first
		// article shows, and button 03 is hidden once the last one (101) shows.
		NewsArticleMainActivity article = openArticle(openSection(sections, "World News"), 0);
		assertEquals("102", shownArticle(article));
		assertEquals(View.INVISIBLE, article.findViewById(R.id.ImageButton02_NewsArticleMain).getVisibility());

		article.findViewById(R.id.ImageButton03_NewsArticleMain).performClick();
		assertEquals("101", shownArticle(article));
		assertEquals(View.INVISIBLE, article.findViewById(R.id.ImageButton03_NewsArticleMain).getVisibility());

		// Saving Alpha moves it into the saved section and marks its plist no-expire. World News
		// drops to 1 article, and the view goes back to 102.
		article.findViewById(R.id.ImageButton04_NewsArticleMain).performClick();
		IPSection saved = IPSectionList.sharedSectionList().getSection(IPSectionList.kSavedSectionShortName);
		assertEquals("Alpha", saved.getArticleAtIndex(0).getTitle());
		assertEquals(1, IPSectionList.sharedSectionList().getSection("world").getTotalArticleCount());
		assertTrue(new IPArticle(new File(articles, "101/article.plist").getPath()).isNoExpire());
		assertEquals("102", shownArticle(article));

		// Deleting 102 removes its folder. World News is left empty, so it disappears from the
		// list, and the article screen finishes.
		article.findViewById(R.id.ImageButton05_NewsArticleMain).performClick();
		assertFalse(new File(articles, "102").exists());
		assertNull(IPSectionList.sharedSectionList().getSection("world"));
		assertTrue(article.isFinishing());
	}

	@Test
	public void articleIsMarkedReadAfterItsDelay() throws Exception {
		NewsSectionActivity sections = openSections();
		NewsArticleMainActivity article = openArticle(openSection(sections, "Health"), 0);
		assertEquals("103", shownArticle(article));

		// Real time passes first, then the main looper runs whatever was posted meanwhile. The
		// read mark must have happened within these 10.5 seconds.
		Thread.sleep(10500);
		shadowOf(Looper.getMainLooper()).idle();

		// The read mark is written to the plist and to the section counts. The sections screen
		// then shows Health as (0/1).
		assertTrue(new IPArticle(new File(articles, "103/article.plist").getPath()).isRead());
		assertEquals(1, IPSectionList.sharedSectionList().getSection("health").getReadArticleCount());
		ListView list = (ListView) sections.findViewById(R.id.ListView01_NewsSection);
		boolean shown = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(row(list, i), R.id.TextView01_NewsSectionCell).equals("Health"))
				shown = text(row(list, i), R.id.TextView02_NewsSectionCell).equals("(0/1)");
		assertTrue(shown);
	}

	@Test
	public void savedArticlesLoadIntoTheSavedSectionWhichSortsLast() throws Exception {
		// Article 105 is written with no-expire set. The list is loaded directly, without any
		// screen, once the component id is set.
		INewsSample.writeArticle(new File(articles, "105"), "Epsilon", "World News", "world", "2010-05-06T09:00:00Z", false, true);
		IPSectionList.setComponentUniqueID(INewsSample.UNIQUE_ID);
		IPSectionList list = IPSectionList.sharedSectionList();

		IPSection saved = list.getSection(IPSectionList.kSavedSectionShortName);
		assertEquals("Saved Articles", saved.getName());
		assertEquals("Epsilon", saved.getArticleAtIndex(0).getTitle());
		// Epsilon goes to the saved section, so World News keeps only Alpha and Beta.
		assertEquals(2, list.getSection("world").getTotalArticleCount());
		// the article not yet in effect stays out of its section
		assertEquals(1, list.getSection("health").getTotalArticleCount());
		// compareTo agrees in both directions that the saved section sorts after World News.
		assertTrue(saved.compareTo(list.getSection("world")) > 0);
		assertTrue(list.getSection("world").compareTo(saved) < 0);
	}
}
