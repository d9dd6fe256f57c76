package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

// called by the TimePickerDialog from TimePickClickListener when a time has been chosen; stores and shows the time
class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    // Variables
    final TimePickClickListener parent;

    // Constructor, to invoke with the parent listener as parameter
    TimeSetListener (TimePickClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        parent.rule.fromTime.hour = hourOfDay;
        parent.rule.fromTime.minute = minute;
        // Both parts are zero-padded to two digits; for example, hour 7 and minute 5 show as
        // "07:05".
        parent.rule.fromTimeText.setText (String.format ("%02d", hourOfDay) + ":" + String.format ("%02d", minute));

        parent.rule.updateNextDaySwitch (true);
    }
}
