/*
 * Opens a 24-hour time picker for a LightSettings minutes field and writes the chosen time back
 * through MinutesSetListener.
 */
package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class TimePickerClickListener implements View.OnClickListener {

    final LightSettings settings;

    TimePickerClickListener(LightSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        EditText text = (EditText) v;

        // The field holds whole minutes, which are split into hour and minute, so 450 gives 7 and
        // 30.
        TimePickerDialog timePickerDialog = new TimePickerDialog(settings.activityContext,
                new MinutesSetListener(this, text),
                Integer.parseInt(text.getText().toString()) / 60,
                Integer.parseInt(text.getText().toString()) % 60,
                true);
        timePickerDialog.setTitle(settings.flashTimeInput.getHint());
        timePickerDialog.show();

        // Put focus on the minutes
        TextView mMinute = timePickerDialog.findViewById(Resources.getSystem()
                .getIdentifier("minutes","id","android"));
        // The platform minutes view may not exist, hence the null check. It is focusable in touch
        // mode only long enough to take focus.
        if (mMinute != null) {
            mMinute.setFocusableInTouchMode(true);
            mMinute.requestFocus();
            mMinute.setFocusableInTouchMode(false);
        }
    }
}
