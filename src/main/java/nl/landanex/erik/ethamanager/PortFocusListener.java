package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.EditText;

// when the port field loses focus, an error is shown if it is empty or outside the range 1-65535
class PortFocusListener implements View.OnFocusChangeListener
{
    // Variables
    final SetBroker broker;

    // Constructor, to invoke with the parent activity as parameter, to base verification on when the EditText loses focus
    PortFocusListener (SetBroker parent)
    {
        this.broker = parent;
    }

    @Override
    public void onFocusChange (View v, boolean hasFocus)
    {
        if (! hasFocus)
        {
            EditText text = (EditText)v;

            // Empty text is handled first because parseInt throws on an empty string.
            if (text.getText ().toString ().isEmpty ())
            {
                text.setError (broker.getResources ().getString (R.string.settings_error_name_cannot_be_empty,
                        text.getHint ()));
            }

            else
            {
                // Only the range is checked here. For example, 0 and 70000 both get the error,
                // while 1883 passes.
                int port = Integer.parseInt (text.getText ().toString ());

                // The error is only set, never cleared, and the text is left as typed.
                if ((port < 1) || (port > 65535))
                {
                    text.setError (broker.getResources ().getString (R.string.error_port_number,
                            text.getHint ()));
                }
            }
        }
    }
}
