/*
 * Checks the sample book's search through pelsaTra_2: a search starts with a type and a text, then
 * results are pumped one at a time until null. Only their docrefs are compared, in the order
 * returned.
 */
package pelsaTra.vReader;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalnorix.bll.lancher.Component;

/**
 * Search types over the sample book's concordance: heart (document, image document), rate and
 * resting (document), chart (image document).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Component book;

	@Before
	public void setUp() throws Exception {
		// Searching needs only the component's id and path.
		book = new Component(RuntimeEnvironment.getApplication());
		book.UniqueID = "sample.vreader";
		book.componentPath = SampleBook.create(folder.newFolder("vReader"));
	}

	private List<String> docrefs(SearchTerm.SearchType type, String text) {
		pelsaTra_2 searcher = new pelsaTra_2(book);
		searcher.beginSearch(new SearchTerm(type, text));
		List<String> found = new ArrayList<String>();
		vReaderSearchResult hit;
		while ((hit = searcher.pumpSearchResult()) != null)
			found.add(hit.docRef());
		return found;
	}

	@Test
	public void allNeedsEveryWord() {
		// Only doc-heart is listed under both "heart" and "rate"; "pulse" is listed nowhere, so
		// "heart pulse" matches nothing.
		assertEquals(List.of("doc-heart"), docrefs(SearchTerm.SearchType.SearchTypeAll, "Heart rate"));
		assertEquals(List.of(), docrefs(SearchTerm.SearchType.SearchTypeAll, "heart pulse"));
	}

	@Test
	public void anyNeedsOneWord() {
		assertEquals(List.of("doc-heart", "img-chart"), docrefs(SearchTerm.SearchType.SearchTypeAny, "rate chart"));
		// "pulse" has no hits, so only "chart" adds a result.
		assertEquals(List.of("img-chart"), docrefs(SearchTerm.SearchType.SearchTypeAny, "pulse chart"));
	}

	@Test
	public void exactNeedsThePhraseInTheText() {
		assertEquals(List.of("doc-heart"), docrefs(SearchTerm.SearchType.SearchTypeExact, "heart rate"));
		// Both words are in doc-heart, but not in this order.
		assertEquals(List.of(), docrefs(SearchTerm.SearchType.SearchTypeExact, "rate heart"));
		// DOC_HEART's text says "the chart", yet only img-chart is found, because the concordance
		// maps "chart" to it alone.
		assertEquals(List.of("img-chart"), docrefs(SearchTerm.SearchType.SearchTypeExact, "chart"));
	}

	@Test
	public void blankTextFindsNothing() {
		assertEquals(List.of(), docrefs(SearchTerm.SearchType.SearchTypeExact, "   "));
		assertEquals(List.of(), docrefs(SearchTerm.SearchType.SearchTypeAll, ""));
	}
}
