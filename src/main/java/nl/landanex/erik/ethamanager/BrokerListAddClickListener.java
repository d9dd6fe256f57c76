/*
 * Opens SetBroker from the broker list with SetBroker.brokerIndex set to -1, whereas an item click
 * sets a real broker index.
 */
package nl.landanex.erik.ethamanager;

import android.content.Intent;
import android.view.View;

class BrokerListAddClickListener implements View.OnClickListener {
    final BrokerList list;

    BrokerListAddClickListener(BrokerList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        SetBroker.brokerIndex = -1;
        Intent intent = new Intent(list.context, SetBroker.class);
        list.context.startActivity(intent);
    }
}
