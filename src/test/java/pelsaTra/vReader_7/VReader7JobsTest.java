/*
 * Runs the vReader_7 reader under Robolectric on a fresh SampleBook per test, driving it from the
 * launcher entry points through the module list, a module's indexes, documents, calculators, notes
 * and search. Each test starts from a plain host activity and launches the book through
 * pelsaTra_2. Every screen the reader starts is then fetched with next from the activity that
 * started it. Several tests rewrite documents.pdb or concordance.pdb in the book folder before
 * launching, to shape one case.
 */
package pelsaTra.vReader_7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelsaTra.vReader.Screens.followLink;
import static pelsaTra.vReader.Screens.next;
import static pelsaTra.vReader.Screens.page;
import static pelsaTra.vReader.Screens.rowText;
import static pelsaTra.vReader.Screens.title;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pelsaTra.vReader.vReaderSearchResult;
import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.DocumentActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.DocumentSectionDialog;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.ImageDocumentActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.IndexDocumentActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.ModuleActivity;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.ModuleListActivity;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.CalculatorButtonView;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.CalculatorEditTwoButtonView;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.CalculatorEditboxView;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.CalculatorWebView;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.DateboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.EditboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.HeightboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.TimeboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.WeightboxController;
import pelsaTra.vReader_7.zalnorix.vReader.Impl.AndroidNoteDatabase;
import pelsaTra.vReader_7.zalnorix.vReader.SearchTerm;
import pelsaTra.vReader_7.zalnorix.vReader.pelsaTra_2;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

import zalnorix.bll.lancher.Component;
import zalnorix.cpha.activity.R;

/**
 * J13: the vReader_7 reader on the sample palmPP book, started as the launcher's pelsaTra_7 starts
 * it (pelsaTra_2 built from the child component, then componentDidLoad or
 * componentDidLoadWithSearchResult).
 */
@RunWith(RobolectricTestRunner.class)
public class VReader7JobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity host;
	private Component book;

	@Before
	public void setUp() throws Exception {
		// Both the current activity and the navigation stack are static, so they are reset before
		// every test.
		vreader.currentActivity = null;
		NavigationStack.Cleanup();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		book = new Component(host);
		book.UniqueID = "sample.vreader7";
		book.componentName = "Sample";
		// Version 6 is one the reader accepts; bookThatCannotBeOpenedShowsItsMessage covers 8.
		book.componentPath = SampleBook.create(folder.newFolder("vReader_7"), 6);
	}

	private void launch() {
		new pelsaTra_2(book).componentDidLoad(host);
	}

	private ModuleActivity openCardiology() {
		launch();
		ModuleListActivity modules = next(host, ModuleListActivity.class);
		// Row 0 is Cardiology, the first module record.
		shadowOf((ListView) modules.findViewById(R.id.ListView01_moduleList)).performItemClick(0);
		return next(modules, ModuleActivity.class);
	}

	private CalculatorDocumentActivity openCalculator() {
		launch();
		ModuleListActivity modules = next(host, ModuleListActivity.class);
		// Row 1 is Tools, whose one index entry is the Twice calculator; the test expects the
		// calculator to open straight from the module list.
		shadowOf((ListView) modules.findViewById(R.id.ListView01_moduleList)).performItemClick(1);
		return next(modules, CalculatorDocumentActivity.class);
	}

	private DocumentActivity openHeartRate() {
		ModuleActivity module = openCardiology();
		// Row 2 of By Topic is Heart Rate, after Doses and Heart Chart.
		shadowOf((ListView) module.findViewById(R.id.ListView01_Module)).performItemClick(2);
		return next(module, DocumentActivity.class);
	}

	@Test
	public void moduleListShowsTheBooksModules() {
		launch();
		ModuleListActivity modules = next(host, ModuleListActivity.class);
		ListView list = (ListView) modules.findViewById(R.id.ListView01_moduleList);

		// The title is the second name string in book.pdb's first record, not the formal one.
		assertEquals("Sample Book", title(modules));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Cardiology", rowText(list, 0, R.id.TextView01_moduleListList));
		assertEquals("Tools", rowText(list, 1, R.id.TextView01_moduleListList));
	}

	@Test
	public void aRecycledModuleRowShowsOnlyItsOwnIcon() {
		launch();
		ModuleListActivity modules = next(host, ModuleListActivity.class);
		ListView list = (ListView) modules.findViewById(R.id.ListView01_moduleList);
		// Cardiology has an icon; Tools has an icon length of 0 and none.
		View row = list.getAdapter().getView(0, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.ImageView01_moduleListList);
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());

		// Passing the Cardiology row as convertView reuses it for Tools, which must clear the old
		// bitmap.
		assertSame(row, list.getAdapter().getView(1, row, list));
		assertNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void moduleShowsItsIndexesFilterAndAnEntrysDocuments() {
		ModuleActivity module = openCardiology();
		ListView list = (ListView) module.findViewById(R.id.ListView01_Module);
		assertEquals("By Topic", title(module));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Heart Chart", rowText(list, 1, R.id.TextView01));

		EditText filter = (EditText) module.findViewById(R.id.EditText01_Module);
		assertEquals(InputType.TYPE_CLASS_TEXT, filter.getInputType() & InputType.TYPE_MASK_CLASS);
		// The filter ignores case: "heart r" keeps only Heart Rate.
		filter.setText("heart r");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Heart Rate", rowText(list, 0, R.id.TextView01));

		module.findViewById(R.id.ImageButton03_Module).performClick();
		// Item 1 of the index chooser is index-2.pdb, By Name, whose single entry is Heart.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("By Name", title(module));
		assertEquals(1, list.getAdapter().getCount());

		// an entry with two targets offers each by its own title
		shadowOf(list).performItemClick(0);
		CharSequence[] choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// The first title comes from the Heart Rate document record, and the second from
		// imgdocs.pdb with its Latin-1 é intact.
		assertArrayEquals(new CharSequence[] { "Heart Rate", "Heart Chart (Sch\u00e9ma)" }, choices);
	}

	@Test
	public void documentShowsItsSectionsWithImagesAndLinks() {
		DocumentActivity document = openHeartRate();
		WebView view = (WebView) document.findViewById(R.id.Webview01_Document);
		Button sections = (Button) document.findViewById(R.id.Button01_Document);

		assertEquals("Heart Rate", title(document));
		assertEquals("Overview", sections.getText().toString());
		String html = page(view);
		assertTrue(html.contains("The resting heart rate of an adult."));
		// The stored src is IMAGE's id; the reader replaces it with a data URI built from the
		// base64 text inflated out of images.pdb.
		assertTrue(html.contains("<img src=\"data:image/png;base64,\n" + SampleBook.PNG_BASE64 + "\">"));
		assertTrue(html.contains("<a href=\"" + SampleBook.IMGDOC_CHART + "\">"));

		// The next-section button moves to Details, whose body was deflated in the record.
		document.findViewById(R.id.ImageButton04_Document).performClick();
		assertEquals("Details", sections.getText().toString());
		assertTrue(page(view).contains("Sixty to one hundred beats per minute."));
	}

	@Test
	public void sectionDialogIndexesTheSectionsItLists() {
		DocumentActivity document = openHeartRate();
		ListView rows = (ListView) new DocumentSectionDialog(document).findViewById(R.id.ListView01_DocumentSection);
		SectionIndexer index = (SectionIndexer) rows.getAdapter();

		assertEquals("Details", rowText(rows, 0, R.id.DocumentSectionDialogTextView01));
		// Rows are listed by title, Details before Overview, and the index sections are their
		// first letters.
		assertArrayEquals(new Object[] { "D", "O" }, index.getSections());
		assertEquals(0, index.getSectionForPosition(0));
		assertEquals(1, index.getSectionForPosition(1));
		assertEquals(1, index.getPositionForSection(1));
	}

	@Test
	public void algorithmEndWithAScoreOutsideEveryRangeShowsAllItsSections() {
		DocumentActivity document = openHeartRate();
		// The text after '#' is the score: 5 lies outside both Low (0 to 3) and High (10 to 20),
		// so both sections remain.
		followLink(document, SampleBook.ALGO_SCORE + "#5");
		DocumentActivity score = next(document, DocumentActivity.class);

		assertEquals("Score", title(score));
		assertEquals(2, score.getCanonicalSectionList().size());
		String html = page((WebView) score.findViewById(R.id.Webview01_Document));
		// <score /> is filled with 5, and MISSING_IMAGE, which has no imgndx.pdb entry, keeps its
		// bare id in the src.
		assertTrue(html.contains("<p>Low score 5</p><img src=\"" + SampleBook.MISSING_IMAGE + "\">"));
		score.findViewById(R.id.ImageButton04_Document).performClick();
		assertTrue(page((WebView) score.findViewById(R.id.Webview01_Document)).contains("<p>High score 5</p>"));
	}

	@Test
	public void indexDocumentRowOpensItsDocumentAtTheNamedSection() {
		ModuleActivity module = openCardiology();
		// Row 0 of By Topic is Doses, the index document.
		shadowOf((ListView) module.findViewById(R.id.ListView01_Module)).performItemClick(0);
		IndexDocumentActivity doses = next(module, IndexDocumentActivity.class);
		ListView rows = (ListView) doses.findViewById(R.id.ListView01_Module);
		assertEquals("Child dose", rowText(rows, 1, R.id.TextView01));

		// Child dose links to DOC_HEART#Details, so the document opens on Details rather than
		// Overview.
		shadowOf(rows).performItemClick(1);
		DocumentActivity document = next(doses, DocumentActivity.class);
		assertEquals("Details", ((Button) document.findViewById(R.id.Button01_Document)).getText().toString());
	}

	@Test
	public void linkedImageDocumentShowsItsImage() {
		DocumentActivity document = openHeartRate();
		followLink(document, String.valueOf(SampleBook.IMGDOC_CHART));
		ImageDocumentActivity image = next(document, ImageDocumentActivity.class);

		assertEquals("Heart Chart (Sch\u00e9ma)", title(image));
		String html = shadowOf((WebView) image.findViewById(R.id.Webview01_Document)).getLastLoadData().data;
		assertTrue(html.contains("<img src=\"data:image/png;base64,\n" + SampleBook.PNG_BASE64 + "\">"));
	}

	@Test
	public void calculatorOutputFollowsItsInput() {
		CalculatorDocumentActivity calculator = openCalculator();
		assertEquals("Twice", title(calculator));
		assertEquals(4, calculator.controlCount());
		// Control 3 on page 0 is the output; its program doubles the edit box, so 4 gives 8.
		WebView output = ((CalculatorWebView) calculator.controlAtIndexOnPage(3, 0).view.view).view;
		assertTrue(page(output).contains("<body id='thedocumentbody'>8</body>"));

		EditText value = ((CalculatorEditboxView) calculator.controlAtIndexOnPage(0, 0).view.view).edit;
		value.setText("-10.75");
		// IME_ACTION_DONE commits the edit: -10.75 * 2 = -21.5, printed without a trailing zero.
		value.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(page(output).contains("<body id='thedocumentbody'>-21.5</body>"));
	}

	@Test
	public void numberBoxesReadBackTheValuesTheyShow() throws Exception {
		// documents.pdb is rewritten with three number boxes and no output; the weight and height
		// boxes also carry flag 0x40.
		SampleBook.pdb(new File(book.componentPath), "documents.pdb", null, SampleBook.document(), SampleBook.indexDocument(),
				SampleBook.calculator(SampleBook.cat(SampleBook.control(1, 2, "Value"), SampleBook.le().putDouble(1500)),
						SampleBook.cat(SampleBook.control(2, 2 | 0x40, "Weight"), SampleBook.le().putDouble(3.5)),
						SampleBook.cat(SampleBook.control(3, 2 | 0x40, "Height"), SampleBook.le().putDouble(172.5))));
		Locale locale = Locale.getDefault();
		// Under the German locale, 1500 is shown with a dot as the grouping separator, and it must
		// read back as 1500, not 1.5; 3.5 and 172.5 must also survive the comma decimal.
		Locale.setDefault(Locale.GERMANY);
		try {
			CalculatorDocumentActivity calculator = openCalculator();
			EditboxController value = (EditboxController) calculator.controlAtIndexOnPage(0, 0);
			EditText edit = ((CalculatorEditboxView) value.view.view).edit;
			assertEquals("1.500", edit.getText().toString());
			edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals(1500.0, value.value_, 0);

			assertEquals(3.5, ((WeightboxController) calculator.controlAtIndexOnPage(1, 0)).value_, 0);
			assertEquals(172.5, ((HeightboxController) calculator.controlAtIndexOnPage(2, 0)).value_, 0);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void dateAndTimeBoxesKeepThePickedLocalDayAndTime() throws Exception {
		SampleBook.pdb(new File(book.componentPath), "documents.pdb", null, SampleBook.document(), SampleBook.indexDocument(),
				SampleBook.calculator(SampleBook.control(5, 0, "Time"), SampleBook.control(4, 0, "Date")));
		TimeZone zone = TimeZone.getDefault();
		// In a zone east of UTC, local midnight of the picked day falls on the day before in UTC,
		// so a conversion through UTC would come out one day short.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			CalculatorDocumentActivity calculator = openCalculator();
			DateboxController date = (DateboxController) calculator.controlAtIndexOnPage(1, 0);
			((CalculatorButtonView) date.view.view).but.performClick();
			DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Months count from 0, so 6 is July. 2020-07-15 lies 116 * 365 + 29 leap days + 196 =
			// 42565 days after 1904-01-01.
			datePicker.updateDate(2020, 6, 15);
			datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the pending main-looper tasks before value_ is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(42565.0, date.value_, 0);	// days from 1904-01-01 to a summer day east of UTC

			TimeboxController time = (TimeboxController) calculator.controlAtIndexOnPage(0, 0);
			Button button = ((CalculatorButtonView) time.view.view).but;
			button.performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// 0:30 is stored as 30 * 60 = 1800 seconds and shown in 12-hour form as 12:30 AM.
			picker.updateTime(0, 30);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			assertEquals(30 * 60, time.value_, 0);
			assertEquals("12:30 AM", button.getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void calculatorStartsWithTheWeightAndHeightLastEntered() throws Exception {
		// Both boxes carry flag 2 without 0x40 and start at 70.
		SampleBook.pdb(new File(book.componentPath), "documents.pdb", null, SampleBook.document(), SampleBook.indexDocument(),
				SampleBook.calculator(SampleBook.cat(SampleBook.control(2, 2, "Weight"), SampleBook.le().putDouble(70)),
						SampleBook.cat(SampleBook.control(3, 2, "Height"), SampleBook.le().putDouble(70))));
		launch();
		ModuleListActivity modules = next(host, ModuleListActivity.class);
		ListView list = (ListView) modules.findViewById(R.id.ListView01_moduleList);
		shadowOf(list).performItemClick(1);
		CalculatorDocumentActivity calculator = next(modules, CalculatorDocumentActivity.class);
		((WeightboxController) calculator.controlAtIndexOnPage(0, 0)).setOzIndex(8);
		((HeightboxController) calculator.controlAtIndexOnPage(1, 0)).setEightsIndex(4);

		// Opening the calculator again must restore the last entry: 8 ounces add 8/16 = 0.5 to the
		// weight and 4 eighths add 4/8 = 0.5 to the height, giving 70.5 for both.
		shadowOf(list).performItemClick(1);
		CalculatorDocumentActivity again = next(modules, CalculatorDocumentActivity.class);
		WeightboxController weight = (WeightboxController) again.controlAtIndexOnPage(0, 0);
		HeightboxController height = (HeightboxController) again.controlAtIndexOnPage(1, 0);
		assertEquals(70.5, weight.value_, 1e-9);
		assertEquals("8 oz", ((CalculatorEditTwoButtonView) weight.view.view).buttonSecond.getText().toString());
		assertEquals(70.5, height.value_, 1e-9);
		assertEquals("1/2", ((CalculatorEditTwoButtonView) height.view.view).buttonSecond.getText().toString());
	}

	@Test
	public void weightBoxCoefficientFollowsItsUnitAndOuncesCountOnlyInPounds() {
		CalculatorDocumentActivity calculator = openCalculator();
		WeightboxController weight = (WeightboxController) calculator.controlAtIndexOnPage(1, 0);
		// With flag 0x40 the weight starts with coefficient 1.0 and the stored 70.
		assertEquals(1.0, weight.coefficient_, 0);
		assertEquals(70.0, weight.value_, 0);

		// Coefficient index 0 gives 2.2, and only under it do 8 ounces add 8/16 = 0.5.
		weight.setCoeffIndex(0);
		weight.setOzIndex(8);
		assertEquals(2.2, weight.coefficient_, 0);
		assertEquals(70.5, weight.value_, 1e-9);

		// Index 2 gives 1000 and drops the ounces, leaving 70.
		weight.setCoeffIndex(2);
		assertEquals(1000.0, weight.coefficient_, 0);
		assertEquals(70.0, weight.value_, 0);
	}

	@Test
	public void noteIsSavedForTheDocumentUnderThisBook() {
		DocumentActivity document = openHeartRate();
		// Opens the note dialog for the document on screen.
		document.findViewById(R.id.ImageButton05_Document).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditTextNote)).setText("Check twice");
		((Button) dialog.findViewById(R.id.ButtonNoteCustomDialogOk)).performClick();

		assertEquals("Check twice", AndroidNoteDatabase.getNote(new DocumentId(SampleBook.DOC_HEART)));
		// A note belongs to one document; another id reads as empty.
		assertEquals("", AndroidNoteDatabase.getNote(new DocumentId(SampleBook.IMGDOC_CHART)));
		// The file name is built from the book's UniqueID and the document id in hex: (1 << 24) |
		// 1 is 1000001.
		assertTrue(host.getFileStreamPath("sample.vreader7.1000001.notes").isFile());
	}

	@Test
	public void searchHitOpensItsDocument() {
		pelsaTra_2 searcher = new pelsaTra_2(book);
		// SearchTypeAll needs every word: "resting" and "adult" both list only DOC_HEART in
		// concordance.pdb, so there is exactly one hit.
		searcher.beginSearch(new SearchTerm(SearchTerm.SearchType.SearchTypeAll, "Resting adult"));
		vReaderSearchResult hit = searcher.pumpSearchResult();
		assertNull(searcher.pumpSearchResult());
		assertEquals("doc-heart", hit.docRef());
		// The detail text begins with a space before the document's text.
		assertTrue(hit.detailText().startsWith(" The resting heart rate of an adult."));

		// A fresh pelsaTra_2 opens the hit's document directly, without the module list.
		new pelsaTra_2(book).componentDidLoadWithSearchResult(host, hit);
		DocumentActivity document = next(host, DocumentActivity.class);
		assertEquals("Heart Rate", title(document));
	}

	@Test
	public void searchWithNoWordsFindsNothing() {
		pelsaTra_2 searcher = new pelsaTra_2(book);
		// Terms made only of spaces give no words, and so no results for either search type.
		searcher.beginSearch(new SearchTerm(SearchTerm.SearchType.SearchTypeExact, "   "));
		assertNull(searcher.pumpSearchResult());
		searcher.beginSearch(new SearchTerm(SearchTerm.SearchType.SearchTypeAll, " "));
		assertNull(searcher.pumpSearchResult());
	}

	@Test
	public void exactSearchSkipsABrokenDocumentAndMatchesImageTitlesInAnyCase() throws Exception {
		File dir = new File(book.componentPath);
		int broken = (1 << 24) | 2;
		// The broken record is just an id and a u16 0, placed between DOC_HEART and IDXDOC_DOSES
		// so the keys stay sorted.
		SampleBook.pdb(dir, "documents.pdb", null, SampleBook.document(), SampleBook.cat(SampleBook.le().putInt(broken).putShort((short) 0)),
				SampleBook.indexDocument(), SampleBook.calculator());
		// The only word, heart, lists the broken document and the image document, so the Heart
		// Rate document yields no hit here.
		SampleBook.pdb(dir, "concordance.pdb", null, SampleBook.cat(SampleBook.str("heart"), SampleBook.bytes(0, 0),
				SampleBook.le().putInt(2).putInt(broken).putInt(SampleBook.IMGDOC_CHART)));

		pelsaTra_2 searcher = new pelsaTra_2(book);
		searcher.beginSearch(new SearchTerm(SearchTerm.SearchType.SearchTypeExact, "Heart"));
		vReaderSearchResult hit = searcher.pumpSearchResult();
		// Exact "Heart" matches the image title regardless of case, and the broken record is
		// passed over without a hit.
		assertEquals("Heart Chart (Sch\u00e9ma)", hit.detailText());
		assertEquals("doc-chart", hit.docRef());
		assertNull(searcher.pumpSearchResult());
	}

	@Test
	public void aBookOpenedAfterAnotherStartsOnItsOwnEntries() throws Exception {
		Component other = new Component(host);
		other.UniqueID = "other.vreader7";
		other.componentPath = SampleBook.create(folder.newFolder("other"), 6);
		for (Component opened : new Component[] { book, other }) {
			vreader.currentActivity = null;
			// Each book is opened straight at doc-heart through a search result.
			new pelsaTra_2(opened).componentDidLoadWithSearchResult(host, new vReaderSearchResult("Heart Rate", "", "doc-heart"));
			next(host, DocumentActivity.class);
		}

		vreader.currentActivity = null;
		// Launching book after other was opened last must still start at book's own module list.
		launch();
		assertEquals("Sample Book", title(next(host, ModuleListActivity.class)));
	}

	@Test
	public void bookThatCannotBeOpenedShowsItsMessage() throws Exception {
		// An empty folder has no book.pdb.
		book.componentPath = folder.newFolder("empty").getAbsolutePath();
		launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The book could not be opened.", shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(host).getNextStartedActivity());

		book.componentPath = SampleBook.create(folder.newFolder("unnamed"), 6);
		// A null UniqueID is refused with the same message, even for a readable book.
		book.UniqueID = null;
		launch();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The book could not be opened.", shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(host).getNextStartedActivity());

		book.UniqueID = "sample.vreader7";
		// A book that needs reader version 8 gets the version message; in every failing case no
		// activity is started.
		book.componentPath = SampleBook.create(folder.newFolder("newer"), 8);
		launch();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This book needs a newer version of the reader.", shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
