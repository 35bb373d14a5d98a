/*
 * Height or length entry: a text field holds the number, one button picks the unit (inches,
 * centimetres and, when the control's flag allows, metres), and a second button picks eighths of
 * an inch and is shown only for inches. Construction starts from the stored default height if
 * there is one, else from the control's own value and units. Each edit, focus loss, unit pick or
 * eighths pick ends in renderValue, which parses the text, adds the eighths while inches are
 * selected, saves units, eighths and value back as the default, and notifies observers.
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

public class HeightboxController extends NumericWithCoeffController {
    /**
     * Adds metres as a third choice in the unit dialog.
     */
    private boolean showMetres_;
    /**
     * coeffIndex_ is 0 for inches, 1 for centimetres and anything else for metres; eightsIndex_
     * counts eighths of an inch, 0 to 7.
     */
    public int coeffIndex_,eightsIndex_;
    private AlertDialog dialogCoeff;
    private AlertDialog dialogEights;
    public HeightboxController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
        super(main,control);
        view = new ControlView(main,new CalculatorEditTwoButtonView(main,control));
        CalculatorDocument.Heightbox hb = (CalculatorDocument.Heightbox) control;
        valid_when_empty_ = ((hb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i)==0 ? false : true);
        showMetres_ = ((hb.GetFlags() & CalculatorDocument.ControlFlags.cfHeightboxShowMeters.i)==0 ? false : true);
        coeffIndex_ = 0;
        eightsIndex_ = 0;
        pelsaTra_2.DefaultWeightOrHeight defaultHeight = new pelsaTra_2.DefaultWeightOrHeight();
        // A stored default wins over the control's own value and units for the starting state.
        if (pelsaTra_2.getInstance().GetDefaultHeight(defaultHeight)) {
            valid_ = true;
            empty_ = false;
            value_ = defaultHeight.value_;
            ((CalculatorEditTwoButtonView)view.view).edit.setText(DecimalFormat.getInstance().format(value_ - (defaultHeight.unitsIndex_ == 0 ? defaultHeight.partsIndex_ / 8.0 : 0)));
            // Both setters call renderValue, which re-parses the text and stores the default
            // again. No observers are attached yet, so nothing is notified. The stored value
            // includes the eighths, so the text leaves them to setEightsIndex.
            setCoeffIndex(defaultHeight.unitsIndex_);
            // For example, a stored 65.375 with partsIndex_ 3 shows the text 65, and this call
            // adds 3/8 back to give 65.375.
            setEightsIndex(defaultHeight.partsIndex_);
        } else {
	        if ((hb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i)!=0) {
	            valid_ = true;
	            empty_ = false;
	            value_ =hb.GetValue();
	            ((CalculatorEditTwoButtonView)view.view).edit.setText(DecimalFormat.getInstance().format(value_));
	        } else {
	            empty_ = true;
	            valid_ = valid_when_empty_;
	        }
	        // With no default, eighths start at 0 and the control's units choose the coefficient;
	        // if the result is valid, renderValue stores this state as the new default.
	        setCoeffIndex(hb.GetUnits());
	        setEightsIndex(0);
        }
        ((CalculatorEditTwoButtonView)view.view).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) renderValue();
			}
		});
        ((CalculatorEditTwoButtonView)view.view).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				renderValue();
				InputMethodManager in = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning true consumes the action once the keyboard is hidden.
				return true;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setCancelable(true);
		builder.setTitle("Height/Length");
		// The item position is the unit index passed to setCoeffIndex: 0 inches, 1 centimetres, 2
		// metres.
		String items[] = (showMetres_ ? new String[]{"in","cm","m"} : new String[]{"in","cm"});
		builder.setItems(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				setCoeffIndex(item);
			}
		});
		dialogCoeff = builder.create();
		builder =  new AlertDialog.Builder(main);
		builder.setCancelable(true);
		builder.setTitle("Height/Length");
        // The item position is the number of eighths.
        items = new String[]{"0/8", "1/8", "1/4", "3/8", "1/2", "5/8", "3/4", "7/8"};		
		builder.setItems(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				setEightsIndex(item);
			}
		});
        dialogEights = builder.create();
        ((CalculatorEditTwoButtonView)view.view).buttonFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCoeff.show();
			}
		});
        ((CalculatorEditTwoButtonView)view.view).buttonSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogEights.show();
			}
		});
    }
    
    public void renderValue() {
    	try {
            value_ = DecimalFormat.getInstance().parse(((CalculatorEditTwoButtonView)view.view).edit.getText().toString()).doubleValue();
            valid_ = true;
            empty_ = false;
        } catch (ParseException e) {
            // For blank or unparseable text the value is 0 and the input is empty; if that is not
            // valid, nothing below runs, so no default is saved and no observer is told.
            value_ = 0.0;
            empty_ = true;
            valid_ = valid_when_empty_;
        }
        if (valid_) {
            // Add the selected eighths of an inch.
            if (Math.abs(coefficient_ - 2.54) < 0.0001) {
                // Inches are detected by the coefficient, not by coeffIndex_; for example, text 5
                // with eightsIndex_ 4 gives 5.5. value_ stays in the selected unit, and the unit
                // factor is read separately as coefficient_.
                value_ += eightsIndex_ / 8.0;
            }
            // The saved state is what the constructor's GetDefaultHeight branch starts from.
            pelsaTra_2.DefaultWeightOrHeight defaultHeight = new pelsaTra_2.DefaultWeightOrHeight();
            defaultHeight.unitsIndex_ = coeffIndex_;
            defaultHeight.partsIndex_ = eightsIndex_;
            defaultHeight.value_ = value_;
            pelsaTra_2.getInstance() .SetDefaultHeight(defaultHeight);
            notifyObservers();
        }
    }
    public void setCoeffIndex(int c) {
    	coeffIndex_ = c;
    	String unit;
    	// coefficient_ is centimetres per selected unit: 2.54, 1.0 or 100.0.
    	if (c == 0) {
    		double oldCoefficient = coefficient_;
    		coefficient_ = 2.54;
    		// The eighths label is rebuilt only when the old coefficient exceeds 2.54, which of
    		// the three units only metres (100) does; from centimetres (1.0) or the initial 0.0
    		// the difference is negative.
    		if (oldCoefficient - 2.54 > 0.0001) {
    			if (eightsIndex_==2) unit = "1/4";
    			else if (eightsIndex_==4) unit = "1/2";
    			else if (eightsIndex_==6) unit = "3/4";
    			else unit = eightsIndex_ + "/8";
    			((CalculatorEditTwoButtonView)view.view).buttonSecond.setText(unit);
            }
    		unit = "in";
    	} else if (c == 1) {
    		unit = "cm";
    		coefficient_ = 1.0;
    	}  else {
    		unit = "m";
    		coefficient_ = 100.0;
    	}
        ((CalculatorEditTwoButtonView)view.view).buttonFirst.setText(unit);
    	((CalculatorEditTwoButtonView)view.view).buttonSecond.setVisibility(c == 0 ? View.VISIBLE : View.INVISIBLE);
    	// Re-parses the text so value_ and observers follow the new unit; eightsIndex_ is kept but
    	// is added only while inches are selected.
    	renderValue();
    }
    public void setEightsIndex(int e) {
    	eightsIndex_ = e;
        String eights;
        // 2, 4 and 6 are shown in lowest terms, and any other count as n/8; for example, 3 gives
        // "3/8".
        if (eightsIndex_==2) eights = "1/4";
        else  if (eightsIndex_==4) eights = "1/2";
        else  if (eightsIndex_==6) eights = "3/4";
        else  eights = eightsIndex_ + "/8";
		((CalculatorEditTwoButtonView)view.view).buttonSecond.setText(eights);
    	renderValue();
    }
}
