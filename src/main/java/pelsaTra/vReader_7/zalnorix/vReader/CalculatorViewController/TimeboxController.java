package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

/**
 * Time-of-day input. value_ holds local seconds after midnight, cut down to the whole minute.
 */
public class TimeboxController extends NumericController 
{
  private long currentTime;
  public TimeboxController(final CalculatorDocumentActivity main, CalculatorDocument.Control control)
  {
    super(main, control);
    valid_ = true;
    view = new ControlView(main, new CalculatorButtonView(main, control));
    
    // Starts at the current time so the control is valid before the user picks anything.
    updateValue( new Date().getTime() );

    TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                  // Uses today's date with the chosen hour and minute. updateValue keeps only the
                  // time of day.
                  Date tmp = new Date();
                  tmp.setHours(hourOfDay);
                  tmp.setMinutes(minute);
                  updateValue( tmp.getTime() );
                }
            };

    ((CalculatorButtonView) view.view).but.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        TimePickerDialog dialog = new TimePickerDialog(
                main, 
                mTimeSetListener, 
                new Date(currentTime).getHours(), 
                new Date(currentTime).getMinutes(), 
                false /*is24HourView*/
                );
        dialog.show();
      }
    });



  }

  public void updateValue(long value)
  {
    // Keeps the seconds into the UTC day and drops the odd seconds, e.g. 13:45:30 UTC gives 49530,
    // then 49500.
    int newValue = (int) (value / 1000);
    newValue %= 24 * 60 * 60;
    newValue -= newValue % 60;
    // getTimezoneOffset gives minutes behind UTC, so an offset of -60 (UTC+1) turns 49500 into
    // 53100. A result outside the day wraps into it.
    int tzOffs = new Date(value).getTimezoneOffset() * 60;
    newValue -= tzOffs;
    if (newValue < 0)
      newValue += 24 * 60 * 60;
    newValue %= 24 * 60 * 60;

    value_ = newValue;

    // Instant used only for the picker defaults and the button label. It falls in 1970, so it is
    // moved by the difference between today's offset and that day's, which is nonzero in summer time.
    currentTime = (newValue + tzOffs) * 1000;

    currentTime += TimeZone.getDefault().getOffset(value) - TimeZone.getDefault().getOffset(currentTime);

    SimpleDateFormat dateFormat = new SimpleDateFormat(
          "h:mm aa");
    ((CalculatorButtonView) view.view).but.setText( dateFormat.format(currentTime) );

    // Observers are told after every change, including the initial one in the constructor.
    notifyObservers();
  }
}
