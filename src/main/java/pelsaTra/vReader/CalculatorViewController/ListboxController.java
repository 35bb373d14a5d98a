/*
 * Choice controller. Item values and texts are copied from the control into two parallel vectors,
 * and a button shows the selected text. Tapping the button opens a dialog listing every text.
 * Picking an item goes through setIndex, which updates value_ and the button label and notifies
 * observers; OutputController reads text() for its string parameters.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class ListboxController extends NumericController {
	public Vector<Double> values_;
    public Vector<String> texts_;
    private int index_;
    private AlertDialog dialog;
	public ListboxController(CalculatorDocumentActivity main,final CalculatorDocument.Control control) {
		super(main,control);
		view = new ControlView(main,new CalculatorButtonView(main,control));
		CalculatorDocument.Listbox lb = (CalculatorDocument.Listbox) control;
        values_ = new Vector<Double>();
        texts_ = new Vector<String>();
        for (int i=0; i<lb.GetItemCount(); i++) {
            values_.add(new Double(lb.GetValue(i)));
            texts_.add(new String(lb.GetText(i)));
        }
        // Runs before any observer can be attached, so this notification reaches no one; the
        // selected index must lie within the item list, or Vector.get throws.
        setIndex(lb.GetSelectedItem());
        AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
        // With this flag the dialog title is the text selected at construction, and later picks do
        // not change it.
        if ((lb.GetFlags() & CalculatorDocument.ControlFlags.cfListboxSelectedIsLabel.i)!=0) {
            String text = new String(texts_.get(index_));
            builder.setTitle(text);
        }
        // Once setIndex has succeeded there is a selection, so the list counts as valid from the
        // start.
        valid_ = true;
        builder.setItems(texts_.toArray(new String[texts_.size()]),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				valid_ = true;
		        setIndex(item);
			}
		});
		dialog = builder.create();
		((CalculatorButtonView)view.view).but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show(); 
			}
		});
		
	}
	public int index() { return index_; }
	public int numberOfItems() { return texts_.size(); }
	public String textForItem(int idx) { return texts_.get(idx); }
	public double value() { return values_.get(index_).doubleValue();	}
	public String text() { return texts_.get(index_); }
	public void setIndex(int idx) {
    	index_ = idx;
    	value_ = values_.get(index_).doubleValue();
    	((CalculatorButtonView)view.view).but.setText(texts_.get(index_));
        // Each call notifies, even when the same item is picked again.
        notifyObservers();
    }
}
