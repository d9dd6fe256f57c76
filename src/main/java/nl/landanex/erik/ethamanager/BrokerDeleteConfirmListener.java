/*
 * Carries out a confirmed broker delete: it calls SetBroker.removeBroker, records the index in
 * AppState.deletedBrokers, saves the brokers and refreshes the list.
 */
package nl.landanex.erik.ethamanager;

import android.content.DialogInterface;

class BrokerDeleteConfirmListener implements DialogInterface.OnClickListener {
    final BrokerDeleteClickListener parent;
    final int position;

    BrokerDeleteConfirmListener(BrokerDeleteClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SetBroker.removeBroker(position);
        // Recording the index makes BrokerAdapter drop one row and skip this entry.
        AppState.deletedBrokers.add(position);
        Broker.saveBrokers(this.parent.adapter.context);
        BrokerList.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
