package nl.landanex.erik.ethamanager;

import android.app.TimePickerDialog;
import android.view.View;

// shows the time picker for the from time, or the error if one is set and flagged in the field's tag
class TimePickClickListener implements View.OnClickListener
{
    // Variables
    final LightSetClockRule rule;

    // Constructor, to invoke with the parent activity as parameter, to base the rule on
    TimePickClickListener (LightSetClockRule parent)
    {
        this.rule = parent;
    }

    @Override
    public void onClick (View view)
    {
        // Precondition: the tag holds a Boolean; a null tag makes this cast throw. While the flag
        // is set, the error is shown instead of the picker.
        if ((rule.fromTimeText.getError () != null) && (boolean)rule.fromTimeText.getTag ())
        {
            rule.showErrorSnackbar (rule.fromTimeText);
        }

        else
        {
            // early resetting the error field
            rule.fromTimeText.setError (null);

            // show the time picker in 24 hours format, starting at the stored time or at 00:00
            TimePickerDialog dialog = new TimePickerDialog (rule.context, new TimeSetListener (this), (rule.fromTime.hour >= 0) ? rule.fromTime.hour : 0,
                    (rule.fromTime.minute >= 0) ? rule.fromTime.minute : 0, true);
            // The title is the "from" header and the field's hint joined with " | ".
            dialog.setTitle (rule.getResources ().getString (R.string.from_header) + " | " + rule.fromTimeText.getHint ());
            dialog.show ();
        }
    }
}
