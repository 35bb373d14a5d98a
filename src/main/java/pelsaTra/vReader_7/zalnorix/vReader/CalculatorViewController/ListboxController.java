/*
 * Choice input shown as a button that opens a list dialog of the document's item texts; choosing
 * an item makes the number at the same position the value. values_ and texts_ are filled in
 * parallel from the listbox, so one index addresses both. setIndex updates the value, the button
 * text and the observers together. The initially selected item comes from the document.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.Vector;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class ListboxController extends NumericController {
	public Vector<Double> values_;
	public Vector<String> texts_;

	private int index_;

	private AlertDialog dialog;

	public ListboxController(CalculatorDocumentActivity main,
			CalculatorDocument.Control control_) {
		super(main, control_);
		view = new ControlView(main, new CalculatorButtonView(main, control_));
		CalculatorDocument.Listbox lb = (CalculatorDocument.Listbox) control_;
		values_ = new Vector<Double>();
		texts_ = new Vector<String>();
		for (int i = 0; i < lb.GetItemCount(); i++) {
			// Filled in step with texts_ so that a single index picks both the number and its
			// label.
			values_.add(new Double(lb.GetValue(i)));
			texts_.add(new String(lb.GetText(i)));
		}

		// Must run after both lists are filled because setIndex reads them; an index outside the
		// list range makes Vector.get throw.
		setIndex(lb.GetSelectedItem());
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		// With this flag the dialog title is the text of the item selected at construction; the
		// dialog is built once, so the title does not follow later choices.
		if ((lb.GetFlags() & CalculatorDocument.ControlFlags.cfListboxSelectedIsLabel.i) != 0) {
			builder.setTitle(new String(texts_.get(this.index_)));
		}
		
		valid_ = true;
		builder.setItems(texts_.toArray(new String[texts_.size()]), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// Validity is set before setIndex so the observers it notifies see a valid
		    	// control.
		    	valid_ = true;
				setIndex(item);
		    }
		});
		dialog = builder.create();
		((CalculatorButtonView)(view.view)).but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.show();				
			}
		});
	}

	public int index() {
		return this.index_;
	}

	public int numberOfItems() {
		return this.texts_.size();
	}

	public String textForItem(int idx) {
		return this.texts_.get(idx);
	}

	/**
	 * Reads the list directly, giving the same number that setIndex stored in value_.
	 */
	public double value() {
		return this.values_.get(this.index_);
	}

	public String text() {
		return this.texts_.get(this.index_);
	}

	public void setIndex(int idx) {
		this.index_ = idx;
		this.value_ = this.values_.get(this.index_);
		((CalculatorButtonView)(view.view)).but.setText(this.texts_.get(this.index_));
		this.notifyObservers();
	}

}
