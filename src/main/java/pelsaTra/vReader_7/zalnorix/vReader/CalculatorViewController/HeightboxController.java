/*
 * Height or length input built from a number field and two buttons: one picks the unit (inches,
 * centimetres and, when the flag allows, metres) and one picks an extra eighth of an inch. The
 * unit sets coefficient_ to 2.54, 1.0 or 100.0, and in inches the eighths are added to the parsed
 * number. Each change of text, unit or eighths runs renderValue, which stores the result as the
 * app-wide default height and notifies observers. A saved default, when present, takes precedence
 * over the document's preset at construction.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.iface.vReader.vReaderApp;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class HeightboxController extends NumericWithCoeffController {
	/**
	 * 0 means inches, 1 centimetres and any other index metres; this matches the order of the unit
	 * dialog's items.
	 */
	public int coeffIndex_;
	/**
	 * Count of eighths of an inch, 0 to 7; it is added only while the unit is inches.
	 */
	public int eightsIndex_;
	private boolean showMetres_;	
	/**
	 * Both dialogs are built once in the constructor and shown again on each button tap.
	 */
	private AlertDialog dialogCoeff;
	private AlertDialog dialogEights;
	
	public HeightboxController(final CalculatorDocumentActivity main,
			CalculatorDocument.Control control_) {
		super(main, control_);
		view = new ControlView(main, new CalculatorEditTwoButtonView(main, control_));
		CalculatorDocument.Heightbox hb = (CalculatorDocument.Heightbox) control_;

		valid_when_empty_ = (hb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i) != 0;
		showMetres_ = (hb.GetFlags() & CalculatorDocument.ControlFlags.cfHeightboxShowMeters.i) != 0;

		coeffIndex_ = 0;
		eightsIndex_ = 0;
		vReaderApp.DefaultWeightOrHeight defaultHeight = new vReaderApp.DefaultWeightOrHeight(); 
		if (vReaderApp.getInstance().GetDefaultHeight(defaultHeight)) {
			valid_ = true;
			empty_ = false;
			// Example for the text set below: a stored 70.375 with units 0 and parts 3 shows 70,
			// since 3/8 = 0.375 is taken off; in cm or m the stored value is shown unchanged.
			value_ = defaultHeight.value_;
			((CalculatorEditTwoButtonView)(view.view)).edit.setText(DecimalFormat.getInstance().format(
					value_ - (defaultHeight.unitsIndex_ == 0 ? defaultHeight.partsIndex_ / 8.0 : 0)));
			// Each setter calls renderValue, which saves a new default with partsIndex still 0.
			// setEightsIndex then restores the parts from the local copy read above. The stored
			// value includes the eighths, so the text leaves them to setEightsIndex.
			setCoeffIndex(defaultHeight.unitsIndex_);
			setEightsIndex(defaultHeight.partsIndex_);				
		} else {
			if ((hb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i) != 0) {
				valid_ = true;
				empty_ = false;
				value_ = hb.GetValue();
				((CalculatorEditTwoButtonView)(view.view)).edit.setText(DecimalFormat.getInstance().format(
						value_));
			} else {
				empty_ = true;
				valid_ = valid_when_empty_;
			}
			// Without a saved default, the unit comes from the document and the eighths start at
			// 0; both setters run renderValue, so a parseable preset is saved as the default at
			// once.
			setCoeffIndex(hb.GetUnits());
			setEightsIndex(0);
		}

		((CalculatorEditTwoButtonView)(view.view)).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					renderValue();
				}				
			}
		});
		
		((CalculatorEditTwoButtonView)(view.view)).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				renderValue();
				InputMethodManager in = (InputMethodManager) main
				.getSystemService(Context.INPUT_METHOD_SERVICE);

				in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning true consumes the action, because the keyboard has already been hidden
				// here.
				return true;
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		builder.setTitle("Height/Length");
		// The tapped item's position goes straight to setCoeffIndex, so this list order must stay
		// in, cm, m to match the index mapping.
		builder.setItems(showMetres_ ? new String[] {"in","cm","m"} : new String[] {"in","cm"} , new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	setCoeffIndex(item);
		    }
		});
		dialogCoeff = builder.create();
				
		AlertDialog.Builder builder2 = new AlertDialog.Builder(main);
		builder2.setCancelable(true);
		builder2.setTitle("Height/Length");
		// Item i stands for i eighths; even counts are shown in lowest terms.
		String[] arrStr = new String[8];
		arrStr[0] = "0/8";
		arrStr[1] = "1/8";
		arrStr[2] = "1/4";
		arrStr[3] = "3/8";
		arrStr[4] = "1/2";
		arrStr[5] = "5/8";
		arrStr[6] = "3/4";
		arrStr[7] = "7/8";
		builder2.setItems(arrStr, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	setEightsIndex(item);
		    }
		});
		dialogEights = builder2.create();
		((CalculatorEditTwoButtonView)(view.view)).buttonFirst.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogCoeff.show();
			}
		});
		((CalculatorEditTwoButtonView)(view.view)).buttonSecond.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogEights.show();
			}
		});
	}

	public void renderValue() {
		try {
			value_ = DecimalFormat.getInstance().parse(((CalculatorEditTwoButtonView)(view.view)).edit.getText().toString()).doubleValue();
			valid_ = true;
			empty_ = false;
		} catch (ParseException e) {
			value_ = 0.0;
			empty_ = true;
			valid_ = valid_when_empty_;
		}
		if (valid_) {
			// The tolerance test picks out inches without an exact double comparison. Example:
			// text 5 with 3 eighths gives 5.375.
			if (Math.abs(coefficient_ -2.54) < 0.0001) {
				value_ += eightsIndex_/8.0;
			}
			// The unit and eighths are saved with the value so a later construction can split the
			// number back into text and eighths.
			vReaderApp.DefaultWeightOrHeight defaultHeight = new vReaderApp.DefaultWeightOrHeight(); 
			defaultHeight.unitsIndex_ = coeffIndex_;
			defaultHeight.partsIndex_ = eightsIndex_;
			defaultHeight.value_ = value_;
			vReaderApp.getInstance().SetDefaultHeight(defaultHeight);
			notifyObservers();
		}
	}

	public void setCoeffIndex(int index) {
		coeffIndex_ = index;
		String title = "cm";
		if (coeffIndex_ == 0) {
			double oldCoefficient = coefficient_;
			coefficient_ = 2.54;
			title = "in";
			// The eighths label is rewritten only when the previous coefficient was more than
			// 0.0001 above 2.54, which is the case when coming from metres (100.0) but not from
			// centimetres (1.0).
			if (oldCoefficient - coefficient_ > 0.0001) {
				String eightsTitle;
				if (eightsIndex_ == 2) {
					eightsTitle = "1/4";
				} else if (eightsIndex_ == 4) {
					eightsTitle = "1/2";
				} else if (eightsIndex_ == 6) {
					eightsTitle = "3/4";
				} else {
					// Odd counts are spelled out in eighths, for example 3 gives "3/8" and 0 gives
					// "0/8".
					eightsTitle = new StringBuilder().append(eightsIndex_).append("/").append(8).toString();
				}				
				((CalculatorEditTwoButtonView)(view.view)).buttonSecond.setText(eightsTitle);
			}
		} else if (coeffIndex_ == 1) {
			coefficient_ = 1.0;
			title = "cm";
		} else {
			coefficient_ = 100.0;
			title = "m";
		}
		((CalculatorEditTwoButtonView)(view.view)).buttonFirst.setText(title);
		((CalculatorEditTwoButtonView)(view.view)).buttonSecond.setVisibility(coeffIndex_ == 0 ? View.VISIBLE : View.INVISIBLE);
		// Re-reads the text so the value and the saved default reflect the new unit, including
		// whether eighths now apply.
		renderValue();
	}

	public void setEightsIndex(int index) {
		eightsIndex_ = index;
		String title;
		// Example: index 6 shows "3/4" while renderValue adds 6/8 = 0.75 in inches.
		if (eightsIndex_ == 2) {
			title = "1/4";
		} else if (eightsIndex_ == 4) {
			title = "1/2";
		} else if (eightsIndex_ == 6) {
			title = "3/4";
		} else {
			title = new StringBuilder().append(eightsIndex_).append("/").append(8).toString();
		}	
		((CalculatorEditTwoButtonView)(view.view)).buttonSecond.setText(title);
		renderValue();
	}
}
