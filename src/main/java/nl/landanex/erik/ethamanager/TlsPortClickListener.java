package nl.landanex.erik.ethamanager;

import android.view.View;

// sets the port to 8883 if the tcp button was checked and the port was 1883 or empty, then unchecks the tcp button
class TlsPortClickListener implements View.OnClickListener
{
    // Variables
    final SetBroker broker;

    // Constructor, to invoke with the parent activity as parameter
    TlsPortClickListener (SetBroker parent)
    {
        // Applies the standard MQTT ports: 1883 for plain TCP, 8883 for TLS.
        this.broker = parent;
    }

    @Override
    public void onClick (View view)
    {
        // Only the default or an empty port is replaced; a custom port is kept.
        if (broker.tcpButton.isChecked () && (broker.portField.getText ().toString ().equals ("1883") ||
                broker.portField.getText ().toString ().isEmpty ()))
        {
            broker.portField.setText ("8883");
        }

        // Unchecked on every click, even when the port was left alone.
        broker.tcpButton.setChecked (false);
    }
}
