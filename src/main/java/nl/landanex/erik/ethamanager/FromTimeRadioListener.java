package nl.landanex.erik.ethamanager;

import android.view.View;

// sets the from input to time mode
class FromTimeRadioListener implements View.OnClickListener
{
    // Variables
    final LightSetClockRule rule;

    // Constructor, to invoke with the parent activity as parameter
    FromTimeRadioListener (LightSetClockRule parent)
    {
        this.rule = parent;
    }

    @Override
    public void onClick (View view)
    {
        rule.setFromTimeMode ();
    }
}
