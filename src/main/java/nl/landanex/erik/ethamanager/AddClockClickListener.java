package nl.landanex.erik.ethamanager;

import android.content.Intent;
import android.view.View;

// the add button of the clock list: opens the rule editor for a new rule
class AddClockClickListener implements View.OnClickListener
{
    // Variables
    final LightSetClock activity;

    // Constructor, to invoke with the parent activity as parameter
    AddClockClickListener (LightSetClock parent)
    {
        this.activity = parent;
    }

    @Override
    public void onClick (View view)
    {
        // -1: no existing rule, the editor appends a new one
        LightSetClockRule.pendingClockIndex = -1;
        activity.startActivity (new Intent (activity, LightSetClockRule.class));
    }
}
