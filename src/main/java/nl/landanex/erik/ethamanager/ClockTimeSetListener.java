package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class ClockTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final ToTimeClickListener clickListener;

    ClockTimeSetListener(ToTimeClickListener _clickListener) {
        clickListener = _clickListener;
    }

    @Override
    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
        // The picked hour and minute are stored as they are. The text is zero-padded, so 7:05
        // shows as "07:05".
        clickListener.rule.toTime.hour = selectedHour;
        clickListener.rule.toTime.minute = selectedMinute;
        clickListener.rule.toTimeText.setText(String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));
        clickListener.rule.updateNextDaySwitch(true);
    }
}
