package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

// cleans up the topic when the field loses focus, showing an error if it is empty or contains the MQTT wildcards
// "#" or "+"
class TopicFocusListener implements View.OnFocusChangeListener
{
    // Variables
    final SetBroker broker;

    // Constructor, to invoke with the parent activity as parameter, to base verification on when the EditText loses focus
    TopicFocusListener (SetBroker parent)
    {
        this.broker = parent;
    }

    @Override
    public void onFocusChange (View v, boolean hasFocus)
    {
        if (! hasFocus)
        {
            EditText text = (EditText)v;

            // remove all whitespace, replace repeated slashes by a single one and then any slashes at the start and end
            text.setText (text.getText ().toString ().replaceAll ("\\s+", "").replaceAll ("/+", "/").replaceAll ("^/*|/*$", ""));

            // The empty check comes after the cleanup, so input of only slashes or blanks also
            // gets this error.
            if (text.getText ().toString ().isEmpty ())
            {
                text.setError (broker.getResources ().getString (R.string.settings_error_name_cannot_be_empty,
                        text.getHint ()));
            }

            else if (text.getText ().toString ().contains ("#") || text.getText ().toString ().contains ("+"))
            {
                text.setError (broker.getResources ().getString (R.string.error_topic_wildcards_not_allowed));
            }
        }
    }
}
