/*
 * Runs the reader end to end on the sample book. A plain host activity stands in for the launcher,
 * each screen start is picked up and built with Screens.next, and the activities are then driven
 * through their views and controllers. The tests walk the module list, module indexes, documents
 * with collapsible sections, algorithm links that add scores, image documents and the Tools
 * calculator, checking its inputs, units, locale parsing, remembered values and date and time
 * pickers. Several tests change the database, the locale or the time zone before opening a screen
 * and restore the process-wide defaults afterwards. The reader's static current activity and
 * navigation stack carry over between launches, and the back test depends on that.
 */
package pelsaTra.vReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader.Activities.DocumentMegaHTMLActivity;
import pelsaTra.vReader.Activities.ImageDocumentActivity;
import pelsaTra.vReader.Activities.ModuleActivity;
import pelsaTra.vReader.Activities.ModuleListActivity;
import pelsaTra.vReader.CalculatorViewController.CalculatorEditTwoButtonView;
import pelsaTra.vReader.CalculatorViewController.CalculatorEditboxView;
import pelsaTra.vReader.CalculatorViewController.CalculatorButtonView;
import pelsaTra.vReader.CalculatorViewController.CalculatorWebView;
import pelsaTra.vReader.CalculatorViewController.DateboxController;
import pelsaTra.vReader.CalculatorViewController.EditboxController;
import pelsaTra.vReader.CalculatorViewController.HeightboxController;
import pelsaTra.vReader.CalculatorViewController.TimeboxController;
import pelsaTra.vReader.CalculatorViewController.WeightboxController;

import zalnorix.bll.lancher.Component;
import zalnorix.cpha.activity.R;

/**
 * J12: the reader started on the sample book as the launcher starts it (pelsaTra_2 built from the
 * child component, then componentDidLoad or componentDidLoadWithSearchResult).
 */
@RunWith(RobolectricTestRunner.class)
public class VReaderJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity host;
	private Component book;

	@Before
	public void setUp() throws Exception {
		// Static, so it is cleared before every test; the back test clears it again to relaunch as
		// a fresh start.
		vreader.currentActivity = null;
		host = Robolectric.buildActivity(Activity.class).setup().get();
		book = new Component(host);
		book.UniqueID = "sample.vreader";
		book.componentName = "Sample";
		// A fresh copy of the sample book for each test, so database edits stay within one test.
		book.componentPath = SampleBook.create(folder.newFolder("vReader"));
		book.sectionGradientStart = "#d7e5ee";
		book.sectionGradientEnd = "#8bb2cf";
		book.sectionTextColor = "#000000";
		book.sectionOpenButton = "section_open_button";
		book.sectionCloseButton = "section_close_button";
	}

	private void launch() {
		// Starts the module list from the host, where next(host, ...) picks it up.
		new pelsaTra_2(book).componentDidLoad(host);
	}

	private ModuleActivity openCardiology() {
		launch();
		ModuleListActivity modules = next(host, ModuleListActivity.class);
		// Row 0 is Cardiology, the first module.
		shadowOf((ListView) modules.findViewById(R.id.ListView01_moduleList)).performItemClick(0);
		return next(modules, ModuleActivity.class);
	}

	private DocumentMegaHTMLActivity openTopic(int position) {
		ModuleActivity module = openCardiology();
		shadowOf((ListView) module.findViewById(R.id.ListView01_Module)).performItemClick(position);
		return next(module, DocumentMegaHTMLActivity.class);
	}

	/** Replaces the Tools module's calculator formpage with these controls. */
	private void calculatorControls(byte[]... controls) {
		// Called before the calculator is opened, since the calculator reads this row when it
		// starts.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(book.componentPath + "/database/sqlite.db", null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put("data", SampleBook.formpage(controls));
		db.update("formpage", values, "document_id = ?", new String[] { String.valueOf(SampleBook.CALC_TWICE) });
		db.close();
	}

	private CalculatorDocumentActivity openCalculator(ModuleListActivity modules) {
		// Row 1 is Tools, whose only index entry leads to the CALC_TWICE calculator.
		shadowOf((ListView) modules.findViewById(R.id.ListView01_moduleList)).performItemClick(1);
		return next(modules, CalculatorDocumentActivity.class);
	}

	private ModuleListActivity openModules() {
		launch();
		return next(host, ModuleListActivity.class);
	}

	private static void touch(WebView view, int action) {
		long now = SystemClock.uptimeMillis();
		// A single pointer at (10, 10), with the down time and the event time both set to now.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void moduleListShowsTheBooksModulesByName() {
		launch();
		ModuleListActivity modules = next(host, ModuleListActivity.class);
		ListView list = (ListView) modules.findViewById(R.id.ListView01_moduleList);

		// The title bar shows the title from the book row.
		assertEquals("Sample Book", title(modules));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Cardiology", rowText(list, 0, R.id.TextView01_moduleListList));
		assertEquals("Tools", rowText(list, 1, R.id.TextView01_moduleListList));
	}

	@Test
	public void moduleShowsItsIndexesAndAnEntrysDocuments() {
		ModuleActivity module = openCardiology();
		ListView list = (ListView) module.findViewById(R.id.ListView01_Module);
		// The module opens on its position-0 index, and By Topic has three entries.
		assertEquals("By Topic", title(module));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Heart Rate", rowText(list, 0, R.id.TextView01));

		module.findViewById(R.id.ImageButton03_Module).performClick();
		// Item 1 of the index chooser is By Name, position 1 in module_index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("By Name", title(module));
		assertEquals(1, list.getAdapter().getCount());

		// an entry with two targets offers each by its own title
		shadowOf(list).performItemClick(0);
		CharSequence[] choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertArrayEquals(new CharSequence[] { "Heart Rate", "Heart Chart" }, choices);
	}

	@Test
	public void moduleSearchBoxTakesTextAndFiltersTheIndex() {
		ModuleActivity module = openCardiology();
		EditText searchBox = (EditText) module.findViewById(R.id.EditText01_Module);
		assertEquals(InputType.TYPE_CLASS_TEXT, searchBox.getInputType() & InputType.TYPE_MASK_CLASS);

		searchBox.setText("he");
		ListView list = (ListView) module.findViewById(R.id.ListView01_Module);
		// "Score Check" holds "he" inside "Check" yet is filtered out, while "Heart Rate" matches
		// despite its capital H.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Heart Rate", rowText(list, 0, R.id.TextView01));
	}

	@Test
	public void documentShowsItsSectionsCollapsibleWithImagesAndLinks() {
		DocumentMegaHTMLActivity document = openTopic(0);
		String html = page((WebView) document.findViewById(R.id.Webview01_Document));

		assertEquals("Heart Rate", title(document));
		assertTrue(html.contains(">Overview</div>"));
		assertTrue(html.contains(">Details</div>"));
		// Section ids are numbered by position; the expanded section is visible and the collapsed
		// one hidden.
		assertTrue(html.contains("display:block\" id=\"vr2s0\""));
		assertTrue(html.contains("display:none\" id=\"vr2s1\""));
		assertTrue(html.contains("The resting heart rate of an adult."));
		// The image id in the section text becomes a file URL for the component's image.
		assertTrue(html.contains("<img src=\"file://" + book.componentPath + "/images/00000/01\""));
		// Links keep their target id and gain an onclick handler.
		assertTrue(html.contains("<a onclick=\"javascript:consumeClick();\" href=\"" + SampleBook.IMGDOC_CHART + "\">"));
	}

	/** Scores 2 at the algorithm's step, then 1 more at its end, and gives the end page. */
	private String algorithmEndPage() {
		DocumentMegaHTMLActivity start = openTopic(2);
		// followLink runs the web view client, which starts the next document; next() then builds
		// it.
		followLink(start, SampleBook.ALG_STEP + "#2");
		DocumentMegaHTMLActivity step = next(start, DocumentMegaHTMLActivity.class);
		followLink(step, SampleBook.ALG_END + "#1");
		DocumentMegaHTMLActivity end = next(step, DocumentMegaHTMLActivity.class);
		return page((WebView) end.findViewById(R.id.Webview01_Document));
	}

	@Test
	public void algorithmEndShowsTheSectionsForTheSummedScore() {
		String html = algorithmEndPage();

		// The score is 2 + 1 = 3, so High risk (from 3) is shown with <score /> replaced by 3, and
		// Low risk (up to 2) is not.
		assertTrue(html.contains("High risk, score 3."));
		assertFalse(html.contains("Low risk"));
	}

	@Test
	public void algorithmEndScoredOutsideEverySectionShowsThemAll() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(book.componentPath + "/database/sqlite.db", null, SQLiteDatabase.OPEN_READWRITE);
		// Moves High risk to 4 and up, so score 3 matches no section, as Low risk stops at 2.
		db.execSQL("UPDATE section SET min_score = 4 WHERE document_id = ? AND position = 1", new Object[] { SampleBook.ALG_END });
		db.close();
		String html = algorithmEndPage();

		// When no section matches, every section is shown, each with the score.
		assertTrue(html.contains("Low risk, score 3."));
		assertTrue(html.contains("High risk, score 3."));
	}

	@Test
	public void linkedImageDocumentShowsTheImageFile() {
		DocumentMegaHTMLActivity document = openTopic(0);
		followLink(document, String.valueOf(SampleBook.IMGDOC_CHART));
		ImageDocumentActivity image = next(document, ImageDocumentActivity.class);
		String html = page((WebView) image.findViewById(R.id.Webview01_Document));

		assertEquals("Heart Chart", title(image));
		String path = book.componentPath + "/images/00000/01";
		// The image document's page is a single img tag on the image file, and that file must
		// exist.
		assertTrue(html.contains("<img src=\"file://" + path + "\">"));
		assertTrue(new File(path).isFile());
	}

	@Test
	public void calculatorOutputFollowsItsInputs() {
		launch();
		ModuleListActivity modules = next(host, ModuleListActivity.class);
		shadowOf((ListView) modules.findViewById(R.id.ListView01_moduleList)).performItemClick(1);
		CalculatorDocumentActivity calculator = next(modules, CalculatorDocumentActivity.class);
		// All ten formpage controls are built, on page 0.
		assertEquals(10, calculator.controlCount());
		WebView output = ((CalculatorWebView) calculator.controlAtIndexOnPage(2, 0).view.view).view;
		// The preset value 4 and the name "Twice" run FUNC_OUTPUT, and 4 doubled is 8.
		assertTrue(page(output).contains("<body id='thedocumentbody'>Twice: 8</body>"));

		EditText value = ((CalculatorEditboxView) calculator.controlAtIndexOnPage(0, 0).view.view).edit;
		value.setText("-5.5");
		// The output recalculates on the done action: -5.5 doubled is -11.
		value.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(page(output).contains("<body id='thedocumentbody'>Twice: -11</body>"));

		// 70 lb 8 oz, then kg, where ounces don't count; 1.8 in and 4 eighths, cm, and back to in
		WeightboxController weight = (WeightboxController) calculator.controlAtIndexOnPage(4, 0);
		weight.setCoeffIndex(0);
		weight.setOzIndex(8);
		// 70 lb plus 8 of 16 oz is 70.5.
		assertEquals(70.5, weight.value_, 1e-9);
		weight.setCoeffIndex(1);
		assertEquals(70.0, weight.value_, 1e-9);
		HeightboxController height = (HeightboxController) calculator.controlAtIndexOnPage(5, 0);
		height.setEightsIndex(4);
		// 1.8 plus 4 eighths, 0.5, is 2.3; unit index 1 then leaves 1.8.
		assertEquals(2.3, height.value_, 1e-9);
		height.setCoeffIndex(1);
		assertEquals(1.8, height.value_, 1e-9);
		height.setCoeffIndex(0);
		// Back on index 0 the eighths are still shown, 4/8 as "1/2".
		assertEquals("in", ((CalculatorEditTwoButtonView) height.view.view).buttonFirst.getText().toString());
		assertEquals("1/2", ((CalculatorEditTwoButtonView) height.view.view).buttonSecond.getText().toString());
	}

	@Test
	public void calculatorOutputTakesItsParametersInPlaceAndReloadsOncePerTouch() {
		// the output's third parameter names the label, which is no input
		calculatorControls(
				SampleBook.control(1, 0x3, "Value", SampleBook.data(SampleBook.dbl(4))),
				SampleBook.control(9, 0x3, "Name", SampleBook.data(SampleBook.str("Twice"))),
				SampleBook.control(8, 0x1, "", SampleBook.data(new byte[] { 2 }, SampleBook.u32(SampleBook.FUNC_OUTPUT), SampleBook.u16(3),
						new byte[] { 0, 0, 0, 0, 2, 0, 1, 0, 0, 0, 3, 0 })),
				SampleBook.control(7, 0x1, "", SampleBook.data(SampleBook.str("Enter the values"), new byte[] { 1 })));
		// Even with the extra parameter the output still reads "Twice: 8".
		CalculatorDocumentActivity calculator = openCalculator(openModules());
		WebView output = ((CalculatorWebView) calculator.controlAtIndexOnPage(2, 0).view.view).view;
		assertTrue(page(output).contains("<body id='thedocumentbody'>Twice: 8</body>"));

		// A load may happen at the first down; the moves and the up after it must not reload,
		// while the next down must.
		touch(output, MotionEvent.ACTION_DOWN);
		Object shown = shadowOf(output).getLastLoadDataWithBaseURL();
		touch(output, MotionEvent.ACTION_MOVE);
		touch(output, MotionEvent.ACTION_MOVE);
		touch(output, MotionEvent.ACTION_UP);
		// Compares objects, so any reload, even of the same HTML, fails here.
		assertSame(shown, shadowOf(output).getLastLoadDataWithBaseURL());
		touch(output, MotionEvent.ACTION_DOWN);
		assertNotSame(shown, shadowOf(output).getLastLoadDataWithBaseURL());
	}

	@Test
	public void calculatorReadsPresetsAndEntriesInTheLocaleFormat() {
		Locale locale = Locale.getDefault();
		// The German locale uses a comma as decimal separator; the old default is restored in
		// finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			calculatorControls(
					SampleBook.control(1, 0x3, "Value", SampleBook.data(SampleBook.dbl(1234.5))),
					SampleBook.control(2, 0x43, "Weight", SampleBook.dbl(70)),
					SampleBook.control(3, 0x3, "Height", SampleBook.dbl(1.8)));
			ModuleListActivity modules = openModules();
			CalculatorDocumentActivity calculator = openCalculator(modules);
			EditboxController value = (EditboxController) calculator.controlAtIndexOnPage(0, 0);
			((CalculatorEditboxView) value.view.view).edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// Pressing done made the box re-read its preset text under the German locale, and it
			// must still hold 1234.5 and stay valid.
			assertEquals(1234.5, value.value_, 1e-9);
			assertTrue(value.valid_);
			assertEquals(1.8, ((HeightboxController) calculator.controlAtIndexOnPage(2, 0)).value_, 1e-9);

			// 70,5 kg typed, then kept as the weight the next calculator starts with
			WeightboxController weight = (WeightboxController) calculator.controlAtIndexOnPage(1, 0);
			// Index 1 is the unit where ounces add nothing, as the earlier weight check showed.
			weight.setCoeffIndex(1);
			EditText edit = ((CalculatorEditTwoButtonView) weight.view.view).edit;
			edit.setText("70,5");
			edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals(70.5, weight.value_, 1e-9);
			CalculatorDocumentActivity again = openCalculator(modules);
			// The typed weight carries over to a newly opened calculator.
			assertEquals(70.5, ((WeightboxController) again.controlAtIndexOnPage(1, 0)).value_, 1e-9);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void calculatorStartsWithTheWeightAndHeightLastEntered() {
		ModuleListActivity modules = openModules();
		CalculatorDocumentActivity calculator = openCalculator(modules);
		((WeightboxController) calculator.controlAtIndexOnPage(4, 0)).setCoeffIndex(0);
		((WeightboxController) calculator.controlAtIndexOnPage(4, 0)).setOzIndex(8);
		((HeightboxController) calculator.controlAtIndexOnPage(5, 0)).setEightsIndex(4);

		// A second calculator starts from the values the first was left with, including the ounce
		// and eighth parts shown on the buttons.
		CalculatorDocumentActivity again = openCalculator(modules);
		WeightboxController weight = (WeightboxController) again.controlAtIndexOnPage(4, 0);
		HeightboxController height = (HeightboxController) again.controlAtIndexOnPage(5, 0);
		assertEquals(70.5, weight.value_, 1e-9);
		assertEquals("8 oz", ((CalculatorEditTwoButtonView) weight.view.view).buttonSecond.getText().toString());
		assertEquals(2.3, height.value_, 1e-9);
		assertEquals("1/2", ((CalculatorEditTwoButtonView) height.view.view).buttonSecond.getText().toString());
	}

	@Test
	public void calculatorDateAndTimeFollowTheLocalClock() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			CalculatorDocumentActivity calculator = openCalculator(openModules());
			DateboxController date = (DateboxController) calculator.controlAtIndexOnPage(6, 0);
			((CalculatorButtonView) date.view.view).but.performClick();
			DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months count from 0, so 6 is July and the date is 2020-07-15.
			datePicker.updateDate(2020, 6, 15);
			datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The dialog's listener is delivered through the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			// 42369 days up to 1 January 2020 plus 196 more to 15 July give 42565; summer time in
			// Berlin must not shift the day.
			assertEquals(42565.0, date.value_, 0);	// days from 1904-01-01 to a summer day

			TimeboxController time = (TimeboxController) calculator.controlAtIndexOnPage(7, 0);
			((CalculatorButtonView) time.view.view).but.performClick();
			TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			timePicker.updateTime(0, 30);
			timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// 0:30 is 1800 seconds after midnight, shown in 12-hour form.
			assertEquals(30 * 60.0, time.value_, 0);
			assertEquals("12:30 AM", ((CalculatorButtonView) time.view.view).but.getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void backPopsTheStackAndTheBookReopensWhereItWas() {
		DocumentMegaHTMLActivity document = openTopic(0);
		followLink(document, String.valueOf(SampleBook.IMGDOC_CHART));
		Intent shown = shadowOf(document).peekNextStartedActivity();
		next(document, ImageDocumentActivity.class);
		// Four entries: module list, module, document and image document.
		assertEquals(4, NavigationStack.GetInstance().Size());

		// Cancelling the image document pops its entry.
		shadowOf(document).receiveResult(shown, Activity.RESULT_CANCELED, null);
		assertEquals(3, NavigationStack.GetInstance().Size());

		vreader.currentActivity = null;
		// Relaunched with the activity cleared, the module list opens and the stack keeps its
		// three entries rather than being reset or grown.
		launch();
		next(host, ModuleListActivity.class);
		assertEquals(3, NavigationStack.GetInstance().Size());
	}

	@Test
	public void noteIsKeptForTheDocument() {
		DocumentMegaHTMLActivity document = openTopic(0);
		// The note button opens the note dialog.
		document.findViewById(R.id.ImageButton05_Document).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditTextNote)).setText("Check twice");
		((Button) dialog.findViewById(R.id.ButtonNoteCustomDialogOk)).performClick();

		assertEquals("Check twice", NoteDatabase.getNote(new DocumentId(SampleBook.DOC_HEART)));
		// A document without a note gives an empty string, not null.
		assertEquals("", NoteDatabase.getNote(new DocumentId(SampleBook.IMGDOC_CHART)));
	}

	@Test
	public void searchHitOpensItsDocumentByDocref() {
		vReaderSearchResult hit = new vReaderSearchResult("Heart Rate", "resting heart rate", "doc-heart");
		// Opens a search hit straight from the host, with the docref selecting the document.
		new pelsaTra_2(book).componentDidLoadWithSearchResult(host, hit);
		DocumentMegaHTMLActivity document = next(host, DocumentMegaHTMLActivity.class);
		assertEquals("Heart Rate", title(document));
	}

}
