package nl.landanex.erik.ethamanager;

import android.view.View;

// sets the from input to time mode
class ConfirmClickListener implements View.OnClickListener
{
    // Variables
    final LightSetClockRule rule;

    // Constructor, to invoke with the parent activity as parameter
    ConfirmClickListener (LightSetClockRule parent)
    {
        this.rule = parent;
    }

    @Override
    public void onClick (View view)
    {
        // Despite the class name, this only switches the from input to time mode; nothing is
        // confirmed or saved.
        rule.setFromTimeMode ();
    }
}
