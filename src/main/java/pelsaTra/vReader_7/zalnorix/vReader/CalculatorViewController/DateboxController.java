/*
 * Date input shown as a button: tapping it opens a date picker seeded with the current choice, and
 * picking a date sets the value. updateValue keeps the raw milliseconds for the picker, converts
 * them to a whole-day count for value_, relabels the button and notifies observers. The
 * constructor starts on today's date.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class DateboxController extends NumericController {
	/**
	 * Milliseconds of the chosen date; it seeds the picker each time the dialog opens.
	 */
	private long current;
	
	public DateboxController(CalculatorDocumentActivity main,
			CalculatorDocument.Control control_) {
		super(main, control_);
		valid_ = true;
		view = new ControlView(main, new CalculatorButtonView(main, control_));
		updateValue((new Date()).getTime());
		
		DatePickerDialog.OnDateSetListener mDateSetListener = 
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int monthOfYear,
	                    int dayOfMonth) {
	                // This Date constructor takes the year as an offset from 1900 and a zero-based
	                // month, giving local midnight of the picked day.
	                updateValue((new Date(year-1900, monthOfYear, dayOfMonth)).getTime());
	            }
	        };		
		((CalculatorButtonView)(view.view)).but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date tmp = new Date(current);
				// Adds 1900 back to the year and keeps the month zero-based, as the picker
				// expects.
				new DatePickerDialog(main, mDateSetListener, tmp.getYear()+1900, tmp.getMonth(), tmp.getDate()).show();
			}
		});
	}

	public void updateValue(long l) {
		Date tmpDate = new Date(l);
		// Whole days since 1904-01-01, as the current-date opcode counts them, on the local clock, so
		// neither the zone's offset nor a daylight-saving hour moves the date to the day before.
		value_ = (tmpDate.getTime() + TimeZone.getDefault().getOffset(l) - Date.UTC(4,0,1,0,0,0))/(1000*60*60*24);
		current = l;
		((CalculatorButtonView)(view.view)).but.setText(new SimpleDateFormat("yyyy MMMMM d").format(current));
		notifyObservers();
	}

}
