package nl.landanex.erik.ethamanager;

import android.widget.PopupWindow;

// closes the clock list once the light confirmed the new rules (JSON UPDATED); any other dismiss leaves it open
class PopupDismissListener implements PopupWindow.OnDismissListener
{
    // Variables
    final LightSetClock activity;

    // Constructor, to invoke with the parent activity as parameter
    PopupDismissListener (LightSetClock parent)
    {
        this.activity = parent;
    }

    @Override
    public void onDismiss ()
    {
        if (LightSetClock.clocksUpdated)
        {
            activity.finish ();
        }
    }
}
