/*
 * Asks the user to confirm deleting the broker behind a clicked delete button. The message names
 * the broker, or gives its URI when it has no name. Confirming runs BrokerDeleteConfirmListener
 * with the broker index; declining runs BrokerDeleteCancelListener.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class BrokerDeleteClickListener implements View.OnClickListener {
    final BrokerAdapter adapter;

    BrokerDeleteClickListener(BrokerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the index in AppState.brokers that BrokerAdapter stored, already shifted past
        // deleted entries.
        int position = (Integer) v.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle(adapter.context.getResources().getString(R.string.really_delete_broker));
        builder.setIcon(R.drawable.ic_delete_black_24dp);
        // A broker without a name is shown by the URI built from its protocol, host and port.
        builder.setMessage(adapter.context.getResources().getString(R.string.really_delete_broker_message, (AppState.brokers.get(position).name.isEmpty() ? BrokerList.buildUri(AppState.brokers.get(position).uriType, AppState.brokers.get(position).hostname, AppState.brokers.get(position).port) : AppState.brokers.get(position).name)));
        // The dialog is not cancelable, so it closes only through its Yes or No button.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, new BrokerDeleteConfirmListener(this, position));
        builder.setNegativeButton(android.R.string.no, new BrokerDeleteCancelListener(this));
        BrokerList.dialog = builder.create();
        BrokerList.dialog.show();
    }
}
