package pelsaTra.vReader.CalculatorViewController;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

/**
 * Time-of-day picker. value_ is in seconds, and whole minutes only are kept.
 */
public class TimeboxController extends NumericController {
	private long currentTime;

	public TimeboxController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
		super(main,control);
		// Always valid, because the constructor sets the time from the current clock.
		valid_ = true;
		view = new ControlView(main,new CalculatorButtonView(main,control));
		updateValue((new Date()).getTime());
		final TimePickerDialog.OnTimeSetListener mTimeSetListener =
				new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Keeps today's date; only the hour and minute are replaced, and updateValue drops
				// the seconds.
				Date tmp = new Date();
				tmp.setHours(hourOfDay);
				tmp.setMinutes(minute);
				updateValue(tmp.getTime());
			}
		};
		((CalculatorButtonView)view.view).but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog d = new TimePickerDialog(main,mTimeSetListener,(new Date(currentTime)).getHours(),(new Date(currentTime)).getMinutes(), false);
				d.show();
			}
		});
	}
	public void updateValue(long value) {
        int newValue = (int)(value / 1000); // milliseconds -> seconds
        newValue = newValue % 86400; // seconds %= 24 hours
        newValue -= newValue % 60; // Ensure seconds is multiple of 60 (start of minute)
        // getTimezoneOffset is in minutes behind UTC. For example, UTC+2 gives -120, so tzOffs is
        // -7200 and 7200 seconds are added.
        int tzOffs = new Date(value).getTimezoneOffset() * 60; // minutes -> seconds
        newValue -= tzOffs; // take timezone offset into account (i.e. show times in the local timezone)
        if (newValue < 0) newValue += 86400; // 24 hours
        newValue %= 86400; // east of UTC the local time can pass midnight
        value_ = (double)newValue;
        // currentTime goes back to milliseconds as an instant for the button label and for the
        // picker's starting hour and minute. That instant lies on 1 January 1970, so it is moved by
        // the difference between the zone's offset then and at value, and formats to the local time.
        currentTime = newValue + tzOffs;
        currentTime *= 1000; // seconds -> milliseconds
        currentTime += TimeZone.getDefault().getOffset(value) - TimeZone.getDefault().getOffset(currentTime);
        ((CalculatorButtonView)view.view).but.setText(new SimpleDateFormat("h:mm aa").format(currentTime));
        notifyObservers();
    }

}
