package pelsaTra.vReader.Activities;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.CalculatorViewController.AbstractController;
import pelsaTra.vReader.CalculatorViewController.CheckboxController;
import pelsaTra.vReader.CalculatorViewController.DateboxController;
import pelsaTra.vReader.CalculatorViewController.EditboxController;
import pelsaTra.vReader.CalculatorViewController.HeightboxController;
import pelsaTra.vReader.CalculatorViewController.ImprovedEditboxController;
import pelsaTra.vReader.CalculatorViewController.LabelController;
import pelsaTra.vReader.CalculatorViewController.ListboxController;
import pelsaTra.vReader.CalculatorViewController.OutputController;
import pelsaTra.vReader.CalculatorViewController.TimeboxController;
import pelsaTra.vReader.CalculatorViewController.WeightboxController;

import zalnorix.cpha.activity.R;

//=================================================================================================================
//
// CalculatorDocumentActivity class
// This is an activity that shows a calculator document.
//
public class CalculatorDocumentActivity extends StackPopActivity
{

	/**
	 * Built in onCreate from the navigation stack's current entry, and read by the controllers
	 * through this activity.
	 */
	public CalculatorDocument doc;			// the document object

	/**
	 * Left margin in pixels. Every row starts at this x, and unlike the other sizes it is never
	 * scaled by density.
	 */
	public final int border = 2;			// margins
	/**
	 * Starts as a density-independent value. setDisplayProperty resets it to 40 and scales it to
	 * pixels.
	 */
	public int rowHeight = 40;				// height of a row
	public int checkboxSide = 40;			// side of a checkbox
	public int spacing = 2;					// gap above and below a view inside its row
	public int width = 0;					// width of the screen

	/**
	 * Layout position for the next view. Each row starts at x = border and moves down by
	 * rowHeight.
	 */
	public Point cursor = new Point (border, 0);	// used for tracking auto dimension
	public int rowCount = 0;						// number of rows on the screen
	public AbsoluteLayout contentView;				// layout where views will be added


	//--------------------------------------------------------------------------------------------------------------
	//
	// onCreate
	// initialization for the document View
	//
	// NOTE: the display calculations and other property settings are done in the setDisplayProperty method,
	// which is also called when the configuration changes
	//
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calculatordocumentactivity);
		contentView = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout01_CalculatorDocument);


		// Must run after contentView is found, because it clears that layout.
		setDisplayProperty();

	 	// create the document
		NavigationEntry ne = NavigationStack.GetInstance().Current();
		DocumentNavigationEntry dne = (DocumentNavigationEntry) ne;
		DocumentId doc_id = dne.document_id_;
		doc = new CalculatorDocument(doc_id);
		doc.calcRefCount();
		
		// Needs doc, so it runs after the document is built.
		setControls();
		setTitle(doc.title());

	}


	//--------------------------------------------------------------------------------------------------------------
	//
	// Sets up the controls on the screen
	//
	private void setControls()
	{
		// The type of each control of the CalculatorDocument's Formpages identifies the
		// appropriate controller to create
		int count = doc.formpageCount();
		// Holds one entry per control, page by page in document order. An undefined control adds
		// null so the later positions still line up with the document.
		controls_ = new Vector<AbstractController>();
		AbstractController controller;
		for (int pg = 0; pg < count; pg++) {
			CalculatorDocument.Formpage fp = doc.formpageAtIndex(pg);
			int ccnt = fp.controlCount();
			for (int ct = 0; ct < ccnt; ct++) {
				CalculatorDocument.Control control = fp.controlAtIndex(ct);
				controller = null;
				switch (control.GetType()) {
				case ctListbox:
					controller = new ListboxController(this, control);
					break;
				case ctEditbox:
					controller = new EditboxController(this, control);
					break;
				case ctWeightbox:
					controller = new WeightboxController(this, control);
					break;
				case ctHeightbox:
					controller = new HeightboxController(this, control);
					break;
				case ctDatebox:
					controller = new DateboxController(this, control);
					break;
				case ctTimebox:
					controller = new TimeboxController(this, control);
					break;
				case ctCheckbox:
					controller = new CheckboxController(this, control);
					break;
				case ctLabelbox:
					controller = new LabelController(this, control);
					break;
				case ctOutputbox:
					controller = new OutputController(this, control);
					break;
				case ctImprovedEditbox:
					controller = new ImprovedEditboxController(this, control);
					break;
				case ctUndefined:
					controller = null;
					break;
				}
				// The position in controls_ is the flat index that controlAtIndexOnPage and layout
				// use.
				controls_.add(controller);
			}
		}

		// Now attach controller subjects and then update them

		for (int pos = 0; pos < controls_.size(); pos++) {
			// Page 0 with a flat position returns controls_ at that position.
			AbstractController ctrl = controlAtIndexOnPage(pos, 0);

			if (ctrl != null && ctrl.isOutput) {
				OutputController oc = (OutputController) ctrl;
				oc.attachSubjects(this);
				oc.subjectChanged();
			}
		}
	}


	//--------------------------------------------------------------------------------------------------------------
	//
	// This Method is called when orientation changes, or any other configuration changes
	//
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resets the cursor and sizes and removes all views, so setControls then rebuilds every
		// controller from scratch.
		setDisplayProperty();
		setControls();

	}

	//--------------------------------------------------------------------------------------------------------------
	//
	// Sets display properties like width, row height and checkbox size
	//
	private void setDisplayProperty()
	{
		 width = getWindowManager().getDefaultDisplay().getWidth();
		 rowHeight = 40;
		 rowCount = 0;
		 checkboxSide = 40;
		 spacing = 2;
		 cursor = new Point(border, 0);

		 // this is needed to scale properly on high-density displays
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 // Converts to pixels, rounding to the nearest whole number. For example, 40 at density
		 // 1.5 gives 60.5, which becomes 60, and at density 1.33 it gives 53.7, which becomes 53.
		 rowHeight = (int) (rowHeight * dm.density + 0.5f);
		 checkboxSide = (int) (checkboxSide * dm.density + 0.5f);
		 spacing = (int) (spacing * dm.density + 0.5f);

		 // Runs on every call, so views from an earlier configuration never stay on screen.
		 contentView.removeAllViews();

	}

	//--------------------------------------------------------------------------------------------------------------
	//
	// AutoResizeing newline call as there is not <BR> in AbsoluteLayout
	//
	public void handleNewline() {
		// Back to the left margin, one row down.
		cursor.x = border;
		cursor.y += rowHeight;
		rowCount++;
	}



	//--------------------------------------------------------------------------------------------------------------
	//
	// Returns the number of control on the screen
	//
	public int controlCount() {
		return controls_.size();
	}

	
	//--------------------------------------------------------------------------------------------------------------
	//
	// Returns the selected control
	//
	public AbstractController controlAtIndexOnPage (int idx, int page) {
		// Adds the control counts of all earlier pages to idx. With pages of 3 and 5 controls, idx
		// 2 on page 1 gives position 5.
		int j = idx;
		for (int ii = 0; ii < page; ii++)
			j += doc.formpageAtIndex(ii).controlCount();
		return controls_.get(j);
	}
	
	
	//--------------------------------------------------------------------------------------------------------------
	//
	// method to layout the views across all pages
	//
	public void layout() {
		int pos = 0;
		
		
		// Starts from the top left each time, so calling layout again places the views from
		// scratch.
		cursor.x = border;
		cursor.y = 0;
		rowCount = 0;
		
		int fpcnt = doc.formpageCount();
		for (int fp = 0; fp < fpcnt; fp++) {
			  CalculatorDocument.Formpage formPage = doc.formpageAtIndex(fp);
			  for (int c = 0; c < formPage.controlCount(); c++) {
				  // pos only stays in step because this walks pages and controls in the same order
				  // setControls filled controls_.
				  AbstractController avc = controls_.get(pos++);
				  if (avc != null)
					  avc.layoutWithViewController(this);
			  }
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------
	//
	// Updates all the controls
	//
	public void updateControls(){
		for(AbstractController control:controls_){
			 // An exact class match, so subclasses of these two controllers are not re-rendered.
			 if(control != null && control.getClass().equals(HeightboxController.class)){

				 HeightboxController con = (HeightboxController) control;
				 con.renderValue();
			 }else if(control != null && control.getClass().equals(WeightboxController.class)){
				 WeightboxController con = (WeightboxController) control;
				 con.renderValue();
			 }
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------
	//
	// Vector of controls 
	//
	private Vector<AbstractController> controls_ = new Vector<AbstractController>();

}
