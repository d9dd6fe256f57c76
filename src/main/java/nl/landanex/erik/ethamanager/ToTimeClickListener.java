/*
 * Opens a 24-hour time picker for a rule's end time. If the field shows an error and its tag is
 * true, the error snackbar is shown instead.
 */
package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.view.View;

class ToTimeClickListener implements View.OnClickListener {
    final LightSetClockRule rule;

    ToTimeClickListener(LightSetClockRule _rule) {
        rule = _rule;
    }

    @Override
    public void onClick(View v) {
        if ((rule.toTimeText.getError() != null) && ((Boolean) rule.toTimeText.getTag()))
            rule.showErrorSnackbar(rule.toTimeText);
        else {
            // A negative hour or minute starts the picker at 0, so -1:-1 opens at 00:00. The
            // picked time is handled by ClockTimeSetListener.
            TimePickerDialog timePickerDialog = new TimePickerDialog(rule.context, new ClockTimeSetListener(this), rule.toTime.hour >= 0 ? rule.toTime.hour : 0, rule.toTime.minute >= 0 ? rule.toTime.minute : 0, true);
            timePickerDialog.setTitle(rule.getResources().getString(R.string.to_header) + " | " + rule.toTimeText.getHint());
            timePickerDialog.show();
        }
    }
}
