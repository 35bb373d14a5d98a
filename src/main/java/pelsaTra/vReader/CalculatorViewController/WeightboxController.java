/*
 * Drives a weight entry field that has a units button and an ounces button. Typed text is parsed
 * into value_, and ounces are added while pounds are selected. Each accepted value is saved as the
 * shared default weight before observers are notified. The constructor fills the field from that
 * saved default or from the control's own value, then adds listeners that re-parse the text on
 * focus loss or an editor action. Two dialogs pick the units index and the ounce count, and they
 * feed setCoeffIndex and setOzIndex, which both end in renderValue.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;
import pelsaTra.vReader.pelsaTra_2;

public class WeightboxController extends NumericWithCoeffController {
	private AlertDialog dialogCoeff;
	private AlertDialog dialogOz;
	/**
	 * 0 selects lb, 1 selects kg and any other value selects g; it is also the item index of the
	 * units dialog.
	 */
	public int coeffIndex_;
	/**
	 * Whole ounces, 0 to 15 from the dialog; they are added to value_ only while pounds are
	 * selected.
	 */
	public int ozIndex_;	
	/**
	 * Set from the cfWeightboxShowGrams flag; it adds g as a third units choice.
	 */
	public boolean showGrams_;

	public void renderValue() {
		try {
			// Parses with the default-locale number format, so the decimal separator follows the
			// device locale; an empty field or text that cannot be parsed goes to the catch
			// branch.
			value_ = DecimalFormat.getInstance().parse(((CalculatorEditTwoButtonView)view.view).edit.getText().toString()).doubleValue();
			valid_ = true;
			empty_ = false;
		} catch (ParseException fe) {
			value_ = 0;
			empty_ = true;
			valid_ = valid_when_empty_;
		}
		if (valid_) {
			// A coefficient of 2.2 marks pounds, and the tolerance avoids an exact double
			// comparison. Example: text 150 with ozIndex_ 8 gives value_ 150 + 8/16 = 150.5.
			if (Math.abs(coefficient_-2.2) < 0.0001) 
				value_ += ozIndex_/16.0;
			
			// The saved default holds the value with ounces included plus both indexes, so the
			// constructor can subtract the ounces again when it restores the field.
			pelsaTra_2.DefaultWeightOrHeight data = new pelsaTra_2.DefaultWeightOrHeight();
			data.unitsIndex_ = coeffIndex_;
			data.partsIndex_ = ozIndex_;
			data.value_ = value_;
			pelsaTra_2.getInstance().SetDefaultWeight(data);
			
			notifyObservers();
		}
	}
	
	
	public void setCoeffIndex(int c) {
		coeffIndex_ = c;
		String title;
		if (c==0) {
			title = "lb";
			// The oz label is rewritten here only when the previous coefficient was above 2.2,
			// which among the values set below means grams (1000).
			if ( coefficient_ - 2.2 > 0.0001 ) {
				((CalculatorEditTwoButtonView)view.view).buttonSecond.setText(ozIndex_+" oz");
			}
			coefficient_ = 2.2;
		} else if ( c==1 ) {
			title = "kg";
			coefficient_ = 1;
		} else {
			title = "g";
			coefficient_ = 1000;
		}
		((CalculatorEditTwoButtonView)view.view).buttonFirst.setText(title);
		((CalculatorEditTwoButtonView)view.view).buttonSecond.setVisibility((c==0) ? View.VISIBLE : View.INVISIBLE);
		// Re-parses under the new coefficient, so a switch to or from pounds adds or drops the
		// ounces and updates the stored default.
		renderValue();
	}
	
	public void setOzIndex(int o) {
		ozIndex_ = o;
		((CalculatorEditTwoButtonView)view.view).buttonSecond.setText(o+" oz");
		// renderValue saves the new ounce count with the default; in kg or g it changes only the
		// stored index, not value_.
		renderValue();		
	}
	
	
	public WeightboxController(final CalculatorDocumentActivity main, CalculatorDocument.Control c) {
		super(main, c);
		view = new ControlView(main,new CalculatorEditTwoButtonView(main,c));
		CalculatorDocument.Weightbox control = (CalculatorDocument.Weightbox)c;
		// Decides whether an empty or unparseable field still counts as valid, with value 0.
		valid_when_empty_ = (control.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i)!=0;
		showGrams_ = (control.GetFlags() & CalculatorDocument.ControlFlags.cfWeightboxShowGrams.i)!=0;
		
		coeffIndex_ = 0;
		ozIndex_ = 0;
		
		// restore the last stored weight, if any
		pelsaTra_2.DefaultWeightOrHeight data = new pelsaTra_2.DefaultWeightOrHeight();
		if (pelsaTra_2.getInstance().GetDefaultWeight(data)) {
			valid_ = true;
			empty_ = false;
			// Example: a stored value of 150.5 in lb with 8 oz puts 150 in the field, and
			// setOzIndex(8) below brings value_ back to 150.5.
			value_ = data.value_;
			((CalculatorEditTwoButtonView)view.view).edit.setText(DecimalFormat.getInstance().format(value_ - (data.unitsIndex_ == 0 ? data.partsIndex_ / 16.0 : 0)));
			// The text must be set before this call, since renderValue re-parses it. setOzIndex
			// must come after it, or the stored default would keep the oz index 0 written here.
			// The stored value includes the ounces, so the text leaves them to setOzIndex.
			this.setCoeffIndex(data.unitsIndex_);
			this.setOzIndex(data.partsIndex_);
		}
		else {
			if (((control.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i)!=0)) {
				valid_ = true;
				empty_ = false;
				value_ = control.GetValue();
				((CalculatorEditTwoButtonView)view.view).edit.setText(DecimalFormat.getInstance().format(value_));
			} 
			else {
				empty_ = true;
				valid_ = valid_when_empty_;
			}
			// When the control value is valid, the renderValue call inside saves it as the default
			// weight even though nothing was stored before.
			this.setCoeffIndex(control.GetUnits());
			this.setOzIndex(0);	
		}
		
		
		((CalculatorEditTwoButtonView)view.view).edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			
				if (!hasFocus) {
					// Leaving the field commits the typed text through renderValue.
					renderValue();
				}
			}
			
		});		
		
		((CalculatorEditTwoButtonView)view.view).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				renderValue();
				InputMethodManager in = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning true consumes the action after the text is parsed and the soft
				// keyboard is hidden.
				return true;
			}
			
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		builder.setTitle("Weight");
		// Item order must match setCoeffIndex, with 0 lb, 1 kg and 2 g; without the grams flag,
		// index 2 is never offered.
		builder.setItems(showGrams_ ? new String[] {"lb","kg","g"} : new String[] {"lb","kg"}, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				setCoeffIndex(item);	
			}
		});
		 dialogCoeff = builder.create();
		 
		 
		 AlertDialog.Builder builder2 = new AlertDialog.Builder(main);
		 builder2.setCancelable(true);
		 builder2.setTitle("Weight");
		 String[] items = new String[16];
		 // Labels run from 0 oz to 15 oz, so the clicked index is the ounce count passed to
		 // setOzIndex.
		 for (int i=0;i<items.length;++i) items[i] = i + " oz";
		 builder2.setItems(items, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					setOzIndex(item);	
				}
			});	
		 dialogOz = builder2.create();
		 
		 ((CalculatorEditTwoButtonView)view.view).buttonFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCoeff.show();				
			}
		 });
		 
		 ((CalculatorEditTwoButtonView)view.view).buttonSecond.setOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
		 		dialogOz.show();				
		 	}
		 });
	}
	
}
