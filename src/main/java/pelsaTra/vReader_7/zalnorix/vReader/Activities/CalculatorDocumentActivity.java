/*
 * Builds a calculator form screen for the document on top of the navigation stack. onCreate
 * measures the display, loads the CalculatorDocument, creates one controller for each form control
 * across every form page, and sets the title. The controllers sit in one flat vector in page
 * order, so a page-relative index becomes a flat one by adding the control counts of earlier
 * pages. Output controllers are attached and refreshed only after all controllers exist. layout
 * resets the cursor and hands this activity to each controller in the same flat order, and
 * handleNewline moves the cursor to the start of the next row.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import java.util.Vector;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.iface.vReader.DocumentId;
import pelsaTra.vReader_7.iface.vReader.DocumentNavigationEntry;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.AbstractController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.CheckboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.DateboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.EditboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.HeightboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.LabelController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.ListboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.OutputController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.TimeboxController;
import pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController.WeightboxController;

import zalnorix.cpha.activity.R;

public class CalculatorDocumentActivity extends StackPopActivity
{

	public AbsoluteLayout contentView;
	public CalculatorDocument doc;
	public final int border = 2;
	/**
	 * Given in density-independent units here and turned into pixels by setDisplayProperty, as is
	 * checkboxSide.
	 */
	public int rowHeight = 40;
	public int checkboxSide = 40;
	public int width = 0;
	/**
	 * Layout position inside contentView: x restarts at border on each row and y grows by
	 * rowHeight.
	 */
	public Point cursor = new Point(border, 0);
	public int rowCount = 0;

	/**
	 * One entry per form control, page by page, in the order the document lists them.
	 */
	private Vector<AbstractController> controls_ = new Vector<AbstractController>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.calculatordocumentactivity);

		contentView = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout01_CalculatorDocument);
		// Runs before setControls, so width, rowHeight and checkboxSide already hold pixel values
		// when each controller is built with this activity.
		this.setDisplayProperty();

		// The current navigation entry is cast to a document entry, and its document id picks the
		// calculator document to load.
		DocumentNavigationEntry entry = (DocumentNavigationEntry) NavigationStack.GetInstance().Current();
		final DocumentId document_id = new DocumentId(entry.document_id_);
		this.doc = new CalculatorDocument(document_id);
		int refs = doc.GetNumCalcRefs();
		this.setControls();
		this.setTitle(doc.GetTitle());
	}

	private void setDisplayProperty()
	{
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		rowHeight = 40;
		rowCount = 0;
		checkboxSide = 40;
		// Resets the layout state, so calling this again starts from the top-left.
		cursor = new Point(border, 0);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 40 * 1.5 +
		// 0.5 = 60.5 gives 60; at 1.33, 53.2 + 0.5 gives 53.
		rowHeight = (int) (rowHeight * dm.density + 0.5f);
		checkboxSide = (int) (checkboxSide * dm.density + 0.5f);
	}

	private void setControls()
	{
		// A fresh vector, so a repeated call does not append a second set of controllers.
		controls_ = new Vector<AbstractController>();
		int pageCount = doc.GetNumFormpages();
		for (int i = 0; i < pageCount; i++)
		{
			CalculatorDocument.Formpage formPage = doc.GetFormpage(i);
			int numControls = formPage.GetControlCount();
			for (int j = 0; j < numControls; j++)
			{
				CalculatorDocument.Control control = formPage.GetControl(j);
				AbstractController c = null;

				// Each control type maps to its own controller. A type not listed leaves c null,
				// and it is still added, so flat indices keep matching the page control counts.
				switch (control.GetType())
				{
					case ctListbox:
						c = new ListboxController(this, control);
						break;
					case ctEditbox:
						c = new EditboxController(this, control);
						break;
					case ctWeightbox:
						c = new WeightboxController(this, control);
						break;
					case ctHeightbox:
						c = new HeightboxController(this, control);
						break;
					case ctDatebox:
						c = new DateboxController(this, control);
						break;
					case ctTimebox:
						c = new TimeboxController(this, control);
						break;
					case ctCheckbox:
						c = new CheckboxController(this, control);
						break;
					case ctLabelbox:
						c = new LabelController(this, control);
						break;
					case ctOutputbox:
					{
						c = new OutputController(this, control);
					}
					break;
				}
				controls_.add(c);
			}
		}

		// A second pass that runs after every controller exists, so attachSubjects sees the full
		// list wherever the output control sits.
		for (int j = 0; j < this.controls_.size(); j++)
		{
			// With page 0 the index is already flat, so this is the same as controls_.get(j).
			AbstractController control = this.controlAtIndexOnPage(j, 0);
			if (control.isOutput)
			{
				final OutputController oc = (OutputController) control;
				oc.attachSubjects(this);
				oc.subjectChanged();
			}
		}
	}

	public void handleNewline()
	{
		cursor.x = border; // to start the new line
		cursor.y += rowHeight;
		rowCount++;
	}

	public int controlCount()
	{
		return this.controls_.size();
	}

	/**
	 * Adds the control counts of all earlier pages: with pages of 3 and 4 controls, index 1 on
	 * page 1 gives 1 + 3 = 4.
	 */
	public AbstractController controlAtIndexOnPage(int index, int page)
	{
		for (int p = 0; p < page; p++)
			index += doc.GetFormpage(p).GetControlCount();
		return controls_.get(index);
	}

	/**
	 * The cursor and rowCount are reset before the walk, so each call lays out from the top and
	 * does not go on from the last position.
	 */
	public void layout()
	{
		cursor.x = border;
		cursor.y = 0;
		rowCount = 0;

		int controlIndex = 0;
		int pageCount = doc.GetNumFormpages();
		for (int i = 0; i < pageCount; i++)
		{
			for (int j = 0; j < doc.GetFormpage(i).GetControlCount(); j++)
			{
				final AbstractController c = this.controls_.get(controlIndex);
				c.layoutWithViewController(this);
				controlIndex++;
			}
		}
	}
}
