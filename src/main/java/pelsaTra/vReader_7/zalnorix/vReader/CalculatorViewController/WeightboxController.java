/*
 * A weight input made of a numeric edit field, a units button (lb and kg, plus g when the
 * control's flag allows it) and an ounce button visible only in lb. The constructor seeds the
 * state from the app's saved default weight, otherwise from the control's own value or as empty.
 * It then wires focus loss and the editor action to `renderValue`, and each button to a list
 * dialog. `renderValue` parses the text, adds ounces when in lb, stores the result as the new app
 * default and notifies observers. `setCoeffIndex` and `setOzIndex` both end in `renderValue`, so
 * every units or ounce change is saved and republished.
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

public class WeightboxController extends NumericWithCoeffController
{
  /**
   * Set from the `cfWeightboxShowGrams` flag; it decides whether the units dialog offers g as a
   * third item.
   */
  public boolean showGrams_;
  public int coeffIndex_, ozIndex_;
  private AlertDialog dialogCoeff;
  private AlertDialog dialogOz;
  public WeightboxController(final CalculatorDocumentActivity main, CalculatorDocument.Control control)
  {
    super(main, control);
    view = new ControlView(main, new CalculatorEditTwoButtonView(main, control));

    CalculatorDocument.Weightbox wb = (CalculatorDocument.Weightbox) control;
    // The `cfValidWhenEmpty` flag decides whether empty or unparseable text still counts as valid
    // input.
    valid_when_empty_ = ((wb.GetFlags() & CalculatorDocument.ControlFlags.cfValidWhenEmpty.i) != 0);
    showGrams_ = ((wb.GetFlags() & CalculatorDocument.ControlFlags.cfWeightboxShowGrams.i) != 0);

    coeffIndex_ = 0;
    ozIndex_ = 0;

    vReaderApp.DefaultWeightOrHeight defaultWeight = new vReaderApp.DefaultWeightOrHeight();
    if (vReaderApp.getInstance().GetDefaultWeight(defaultWeight)) {
      valid_ = true;
      empty_ = false;
      value_ = defaultWeight.value_;
      // The stored value includes the ounces, so the text leaves them to setOzIndex.
      ((CalculatorEditTwoButtonView) view.view).edit.setText(
          DecimalFormat.getInstance().format(value_ - (defaultWeight.unitsIndex_ == 0 ? defaultWeight.partsIndex_ / 16.0 : 0)));
      // Both calls rerun `renderValue`, so `value_` ends up reparsed from the text. Example: a
      // saved 150.5 lb with 8 oz shows "150"; `setCoeffIndex(0)` parses 150 with 0 oz, then
      // `setOzIndex(8)` gives 150 + 8/16 = 150.5.
      setCoeffIndex(defaultWeight.unitsIndex_);
      setOzIndex(defaultWeight.partsIndex_);
    } else {
      // Without a saved default, the control's own value is used only when its `cfHasValue` flag
      // is set.
      if ((wb.GetFlags() & CalculatorDocument.ControlFlags.cfHasValue.i) != 0) {
        valid_ = true;
        empty_ = false;
        value_ = wb.GetValue();
        ((CalculatorEditTwoButtonView) view.view).edit.setText(
            DecimalFormat.getInstance().format(value_));
      } else {
        // An empty box is valid only if the control allows empty input.
        empty_ = true;
        valid_ = valid_when_empty_;
      }
      setCoeffIndex(wb.GetUnits());
      setOzIndex(0);
    }







    ((CalculatorEditTwoButtonView) view.view).edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      // Losing focus commits whatever was typed.
      public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus) { renderValue(); }
      }
    });

    ((CalculatorEditTwoButtonView) view.view).edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The editor action commits the text and hides the soft keyboard. Returning true marks the
        // action as handled.
        renderValue();
        InputMethodManager in = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
      }
    });




    //Dialog for units menu
    AlertDialog.Builder builder = new AlertDialog.Builder(main);
    builder.setCancelable(true);
    builder.setTitle("Weight");

    // The item position is passed straight to `setCoeffIndex`: 0 is lb, 1 is kg and 2 is g.
    String[] items;
    if(showGrams_) {
      items = new String[] {"lb", "kg", "g"};
    } else {
      items = new String[] {"lb", "kg"};
    }

    //Callback for units menu
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        setCoeffIndex(item);
      }
    });
    dialogCoeff = builder.create();



    //Dialog for oz menu
    AlertDialog.Builder ozBuilder = new AlertDialog.Builder(main);
    ozBuilder.setCancelable(true);
    ozBuilder.setTitle("Weight");

    //Callback for oz menu
    String[] arrStr = new String[16];
    // Sixteen entries, 0 to 15 oz; each position equals its ounce count, which `setOzIndex`
    // receives.
    for(int i=0; i < arrStr.length; i++) {
      arrStr[i] = new StringBuilder(String.valueOf(i)).append(" oz").toString();
    }
    ozBuilder.setItems(arrStr, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        setOzIndex(item);
      }
    });
    dialogOz = ozBuilder.create();




    //Call the first dialog
    ((CalculatorEditTwoButtonView) view.view).buttonFirst.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialogCoeff.show();
      }
    });

    //Call the second dialog
    ((CalculatorEditTwoButtonView) view.view).buttonSecond.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialogOz.show();
      }
    });

  }

  /**
   * Parses with the default-locale number format. Any `ParseException`, including one from empty
   * text, zeroes the value and marks it empty.
   */
  public void renderValue() {
    try {
      value_ =  DecimalFormat.getInstance().parse(((CalculatorEditTwoButtonView) view.view).edit.getText().toString()).doubleValue();
      valid_ = true;
      empty_ = false;
    } catch(ParseException e) {
      value_ = 0.0;
      empty_ = true;
      valid_ = valid_when_empty_;
    }

    if(valid_) {
      // A coefficient of 2.2 identifies lb; the tolerance avoids an exact double comparison.
      // Example: text "150" with `ozIndex_` 8 gives 150.5.
      if(Math.abs(coefficient_ - 2.2) < 0.0001) {
        value_ += ozIndex_ / 16.0;
      }

      // Every valid parse overwrites the app-wide default weight, including units and ounces. The
      // next weight box built reads that default in its constructor.
      vReaderApp.DefaultWeightOrHeight defaultWeight = new vReaderApp.DefaultWeightOrHeight();
      defaultWeight.unitsIndex_ = coeffIndex_;
      defaultWeight.partsIndex_ = ozIndex_;
      defaultWeight.value_ = value_;
      vReaderApp.getInstance().SetDefaultWeight(defaultWeight);

      // Observers hear only about valid values, so an invalid entry leaves dependent outputs as
      // they were.
      notifyObservers();
    }
  }

  /**
   * Index 0 sets coefficient 2.2 (lb), 1 sets 1 (kg), and any other index is treated as g with
   * 1000.
   */
  public void setCoeffIndex(int unitsIndex) {
    String title;

    coeffIndex_ = unitsIndex;
    if(unitsIndex == 0) {
      title = "lb";
      double oldCoefficient = coefficient_;
      coefficient_ = 2.2;

      // True only when the previous coefficient was above 2.2, which among the values set here is
      // the g coefficient of 1000.
      if(oldCoefficient - 2.2 > 0.0001) {
        //Switching back to lb: restore the oz button label
        ((CalculatorEditTwoButtonView) view.view).buttonSecond.setText(
            new StringBuilder(String.valueOf(ozIndex_)).append(" oz").toString());
      }
    } else if(unitsIndex == 1) {
      title = "kg";
      coefficient_ = 1;
    } else {
      title = "g";
      coefficient_ = 1000;
    }

    ((CalculatorEditTwoButtonView) view.view).buttonFirst.setText(title);
    ((CalculatorEditTwoButtonView) view.view).buttonSecond.setVisibility(
        unitsIndex == 0 ? View.VISIBLE : View.INVISIBLE
    );
    // Rerendering applies or drops the ounce part and saves the new units.
    renderValue();
  }

  /**
   * The ounce count is kept whatever the units, but `renderValue` adds it only while in lb.
   */
  public void setOzIndex(int partsIndex) {
    ozIndex_ = partsIndex;
    ((CalculatorEditTwoButtonView) view.view).buttonSecond.setText(new StringBuilder(String.valueOf(partsIndex)).append(" oz").toString());
    renderValue();
  }
}
