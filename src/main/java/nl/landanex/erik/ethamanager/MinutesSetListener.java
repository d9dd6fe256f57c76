/*
 * Writes the time chosen in the picker back to its field as a number of minutes since midnight.
 */
package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

class MinutesSetListener implements TimePickerDialog.OnTimeSetListener {

    final TimePickerClickListener outer;
    final EditText text;

    MinutesSetListener(TimePickerClickListener outer, EditText text) {
        this.outer = outer;
        this.text = text;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {

        // Example: 7:30 gives 7 * 60 + 30 = 450.
        int minutes = hour * 60 + minute;
        text.setText(Integer.toString(minutes));
    }
}
