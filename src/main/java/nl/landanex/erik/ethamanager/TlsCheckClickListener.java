/*
 * On a click, when sslButton is checked and the port is 8883 or empty, sets the port to 1883, then
 * always leaves sslButton unchecked.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

class TlsCheckClickListener implements View.OnClickListener {
	final SetBroker broker;
	
	TlsCheckClickListener(SetBroker broker) {
		this.broker = broker;
	}
	
	@Override
	public void onClick(View view) {
		if (broker.sslButton.isChecked()) {
			if ((broker.portField.getText().toString().equals("8883")) || (broker.portField.getText().toString().isEmpty())) {
				broker.portField.setText("1883");
			}
		}
		broker.sslButton.setChecked(false);
	}
}
