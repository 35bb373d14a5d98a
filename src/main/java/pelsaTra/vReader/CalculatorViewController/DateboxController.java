package pelsaTra.vReader.CalculatorViewController;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pelsaTra.iface.vReader.CalculatorDocument.Control;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class DateboxController extends NumericController {
	private long current;

	public DateboxController (final CalculatorDocumentActivity main, Control control) {
		super(main, control);
		valid_ = true;
		// Must come before updateValue, which sets the button text.
		view = new ControlView(main, new CalculatorButtonView(main, control));
		
		updateValue(new Date().getTime());
		
	    final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	    {
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	        {
	            // The deprecated Date constructor takes the year minus 1900 and a zero-based
	            // month, the same as DatePicker's monthOfYear.
	            updateValue(new Date(year-1900, monthOfYear, dayOfMonth).getTime());
	        }
	    };
		
		/** Register click handler to start the dialog modal */
		{
			((CalculatorButtonView)view.view).but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					// getYear is counted from 1900, so 1900 is added back for the picker.
					Date tmp = new Date(current);
					(new DatePickerDialog(main,mDateSetListener, tmp.getYear()+1900, tmp.getMonth(), tmp.getDate())).show(); 
				}
			});
		}
	}
	
	public void updateValue(long value) {
		// Whole days since 1904-01-01 (year 1900+4, month 0, day 1), counted on the local clock, so
		// a daylight-saving hour does not cut the last day short. Ten days after it gives 10.
		value_ = (new Date(value).getTime() + TimeZone.getDefault().getOffset(value) - Date.UTC(4,0,1,0,0,0))/(24*3600*1000);
		current = value;
		((CalculatorButtonView)view.view).but.setText((new SimpleDateFormat("yyyy MMMMM d")).format(current));
		notifyObservers();
	}
}
