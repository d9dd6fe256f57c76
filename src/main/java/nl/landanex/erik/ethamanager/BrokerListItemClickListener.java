/*
 * Opens SetBroker for the broker in the tapped row.
 */
package nl.landanex.erik.ethamanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

class BrokerListItemClickListener implements AdapterView.OnItemClickListener {

    final BrokerList list;

    BrokerListItemClickListener(BrokerList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the delete button's tag instead of the position argument, because the tag holds
        // the broker index already shifted past deleted brokers.
        SetBroker.brokerIndex = (Integer) ((ImageView)view.findViewById(R.id.broker_delete)).getTag();
        Intent intent = new Intent(list.context, SetBroker.class);
        list.context.startActivity(intent);
    }
}
