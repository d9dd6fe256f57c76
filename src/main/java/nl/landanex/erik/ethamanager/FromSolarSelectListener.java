package nl.landanex.erik.ethamanager;

import android.content.DialogInterface;

// stores the item chosen in the dialog and shows its name in the from field
class FromSolarSelectListener implements DialogInterface.OnClickListener
{
    // Variables
    final ClockFieldClickListener owner;

    // Constructor, to invoke with the parent ClockFieldClickListener as parameter
    FromSolarSelectListener (ClockFieldClickListener parent)
    {
        this.owner = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which is the position chosen in the dialog and indexes solarEventNames directly, so the
        // dialog's items must be in that same order.
        owner.rule.fromTime.solarEvent = which;
        owner.rule.fromSolarText.setText (AppState.solarEventNames [owner.rule.fromTime.solarEvent]);

        owner.rule.updateNextDaySwitch (true);

        dialog.dismiss ();
    }
}
