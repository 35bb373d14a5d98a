/*
 * Checks the jReader data layer without the list screen. setUp writes the sample component and
 * loads its information into the static Constants. The tests then read the sorted issues and load
 * one issue's pages into BaseStaticClass's static page vectors. tearDown releases those vectors
 * and the rest of the static state so that each test starts clean.
 */
package jReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import jReader.bll.BaseStaticClass;
import jReader.bll.Constants;
import jReader.bll.DocumentPage;
import jReader.issue.JRIssue;
import jReader.issue.JRManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the issue list and the viewer rest on: issue data from the plists, their order and
 * dates, and the pages read back from an issue's plist.
 */
@RunWith(RobolectricTestRunner.class)
public class JReaderRulesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File component;

	@Before
	public void setUp() throws Exception {
		component = temp.newFolder("jReaderIssues");
		// No server runs here, so the fixed port only appears in the download URL that is checked.
		JReaderSample.writeComponent(component, 18765);
		// componentPath must be set before the information is read, because
		// initjReaderComponentInformation takes it from Constants.
		Constants.componentPath = component.getAbsolutePath();
		Constants.initjReaderComponentInformation();
	}

	@After
	public void tearDown() {
		BaseStaticClass.releseResourses();
	}

	@Test
	public void issuesAreReadSortedOldestFirstWithTheirDatesAndSizes() throws Exception {
		// The issues come back oldest first: ISSUE-25 (January) ahead of ISSUE-26 (April).
		ArrayList<JRIssue> issues = JRManager.getAvalibleIssues();

		assertEquals(2, issues.size());
		assertEquals(JReaderSample.ISSUE_OLD, issues.get(0).getUniqueid());
		assertEquals(JReaderSample.ISSUE_NEW, issues.get(1).getUniqueid());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 12:30 is half past noon, 19:00 seven in the evening
		assertEquals("2010-01-01 12:30", format.format(issues.get(0).getDate()));
		assertEquals("2010-04-01 19:00", format.format(issues.get(1).getDate()));
		// The plist's real 3218.7 comes back as 3218 with its fraction cut, while the integer 2758
		// is unchanged.
		assertEquals(3218, issues.get(0).getDownloadSize());
		assertEquals(2758, issues.get(1).getDownloadSize());
		// The library's base URL ends with a slash, and <uid> is left in the URL for the issue's
		// id.
		assertEquals("http://localhost:18765/files/issues/<uid>/document.pdf", Constants.BASE_URL_TO_DOWNLOAD);
	}

	@Test
	public void pagesAreReadFromTheIssuePlistAndPairedIntoSpreads() throws Exception {
		File issueFolder = new File(component, "PDF/" + JReaderSample.ISSUE_OLD);
		JReaderSample.writePdf(new File(issueFolder, "document.pdf"));
		Bundle bundle = new Bundle();
		bundle.putString("jReaderComponentPath", issueFolder.getAbsolutePath());
		bundle.putString("pageNodesPath", new File(component, "documents/" + JReaderSample.ISSUE_OLD + ".xml").getAbsolutePath());

		BaseStaticClass.initComponent(Robolectric.buildActivity(Activity.class).setup().get(), bundle);

		// The plist lists four pages, named p1 to p4 and labelled 1 to 4, with isLeft false, true,
		// false, true.
		assertEquals(4, BaseStaticClass.documentPageCount);
		DocumentPage[] pages = BaseStaticClass.documentPageVector.toArray(new DocumentPage[0]);
		for (int i = 0; i < 4; i++) {
			assertEquals("p" + (i + 1), pages[i].pageName);
			assertEquals("" + (i + 1), pages[i].pageLable);
		}
		assertFalse(pages[0].isLeft);
		assertTrue(pages[1].isLeft);
		assertFalse(pages[2].isLeft);
		// landscape holds the cover and every left page; a flip from the cover skips to the first spread
		assertEquals(3, BaseStaticClass.documentPageVectorLandscape.size());
		BaseStaticClass.displayOrientation = Configuration.ORIENTATION_LANDSCAPE;
		// In landscape the pages with ids 0, 1 and 3 are kept. Next from 0 gives 1, next from 1
		// skips 2 and gives 3, and previous from 3 gives 1.
		assertEquals(1, BaseStaticClass.getNextPageByID(0).pageID);
		assertEquals(3, BaseStaticClass.getNextPageByID(1).pageID);
		assertEquals(1, BaseStaticClass.getPreviusPageByID(3).pageID);
	}
}
