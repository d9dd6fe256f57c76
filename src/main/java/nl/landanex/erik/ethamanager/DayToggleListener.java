package nl.landanex.erik.ethamanager;

import android.view.View;
import android.view.ViewGroup;

// toggle the day of the week and update the enabled state of the day's view
class DayToggleListener implements View.OnClickListener
{
    // Variables
    final LightSetClockRule rule;

    // Constructor, to invoke with the parent activity as parameter, to base the rule on
    DayToggleListener (LightSetClockRule parent)
    {
        this.rule = parent;
    }

    @Override
    public void onClick (View view)
    {
        // Precondition: the tag holds the day's index into rule.days, and the view is a ViewGroup
        // whose first child is dimmed for days that are off.
        int day = (int) view.getTag ();
        View child = ((ViewGroup) view).getChildAt (0);
        rule.days [day] = ! rule.days [day];
        child.setEnabled (rule.days [day]);
    }
}
