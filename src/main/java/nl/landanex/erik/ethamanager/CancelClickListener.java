package nl.landanex.erik.ethamanager;

import android.view.View;

// sets the from input to solar mode
class CancelClickListener implements View.OnClickListener
{
    // Variables
    final LightSetClockRule rule;

    // Constructor, to invoke with the parent activity as parameter
    CancelClickListener (LightSetClockRule parent)
    {
        this.rule = parent;
    }

    @Override
    public void onClick (View view)
    {
        // Despite the class name, this only switches the from input to solar mode; nothing is
        // cancelled or discarded.
        rule.setFromSolarMode ();
    }
}
