package nl.landanex.erik.ethamanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

// a tap on a rule of the clock list: opens the rule editor for that rule
class ClockItemClickListener implements AdapterView.OnItemClickListener
{
    // Variables
    final LightSetClock activity;

    // Constructor, to invoke with the parent activity as parameter
    ClockItemClickListener (LightSetClock parent)
    {
        this.activity = parent;
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        LightSetClockRule.pendingClockIndex = position;
        activity.startActivity (new Intent (activity, LightSetClockRule.class));
    }
}
