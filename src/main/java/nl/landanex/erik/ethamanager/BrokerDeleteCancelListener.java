/*
 * Handles the No button of the broker delete confirmation by only dismissing the dialog, so
 * brokers and deleted indexes stay unchanged.
 */
package nl.landanex.erik.ethamanager;

import android.content.DialogInterface;

class BrokerDeleteCancelListener implements DialogInterface.OnClickListener {
    final BrokerDeleteClickListener parent;

    BrokerDeleteCancelListener(BrokerDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
