package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

// when a field loses focus, any whitespace around the string is removed, and if there are multiple whitespaces,
// these are all replaced by a single blank
class TrimFocusListener implements View.OnFocusChangeListener
{
    // Variables
    final LightSetClockRule rule;

    // Constructor, to invoke with the parent activity as parameter
    TrimFocusListener (LightSetClockRule parent)
    {
        this.rule = parent;
    }

    @Override
    public void onFocusChange (View v, boolean hasFocus)
    {
        if (! hasFocus)
        {
            EditText text = (EditText)v;
            // Trim runs before the collapse so no blank is left at either end. For example, "  a
            // b " becomes "a b".
            text.setText (text.getText ().toString ().trim ().replaceAll ("\\s+", " "));
        }
    }
}
