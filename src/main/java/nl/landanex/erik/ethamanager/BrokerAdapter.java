/*
 * Feeds the broker list view from the shared AppState.brokers list and hides entries whose indexes
 * are in AppState.deletedBrokers. getCount lowers the row count by the number of deleted entries.
 * getView maps each visible row position to the real broker index by skipping those entries. Rows
 * are inflated once and then reused through a holder kept in the view tag. Each delete button
 * carries the mapped broker index as its tag.
 */
package nl.landanex.erik.ethamanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

class BrokerAdapter extends ArrayAdapter<Broker> {
    Context context;

    BrokerAdapter(Context context, ArrayList<Broker> resource) {
        super(context, R.layout.content_broker_list, resource);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Deleted entries stay in AppState.brokers, so the visible count is the list size minus
        // the number of deleted indexes.
        return AppState.brokers.size() - AppState.deletedBrokers.size();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        BrokerRowHolder holder;

        // Compensate for deleted brokers
        for (Integer index: AppState.deletedBrokers) {
            // Each deleted index at or below the running position pushes it one further: with
            // deletedBrokers holding 1, row 1 shows broker 2.
            if (index <= position) position++;
        }

        Broker broker = AppState.brokers.get(position);
        View row = convertView;
        if (row == null) {
            holder = new BrokerRowHolder();
            row = LayoutInflater.from(context).inflate(R.layout.content_broker_list_row, parent, false);
            holder.nameView = (TextView) row.findViewById(R.id.broker_name);
            holder.uriView = (TextView) row.findViewById(R.id.broker_uri);
            holder.topicView = (TextView) row.findViewById(R.id.broker_topic);
            holder.usernameView = (TextView) row.findViewById(R.id.broker_username);
            holder.deleteButton = (ImageView) row.findViewById(R.id.broker_delete);
            // Set once per inflated row; the listener reads the broker index from the button tag
            // at click time, so a recycled row acts on its current broker.
            holder.deleteButton.setOnClickListener(new BrokerDeleteClickListener(this));
            //noinspection ConstantConditions
            row.setTag(holder);
        } else {
            holder = (BrokerRowHolder) row.getTag();
        }
        // Stores the mapped broker index, not the row position; the delete listener and the item
        // click listener both read it.
        holder.deleteButton.setTag(position);
        //noinspection ConstantConditions
        row.setVisibility(View.VISIBLE);

        holder.nameView.setText(broker.name);
        holder.nameView.setVisibility(broker.name.isEmpty() ? View.GONE : View.VISIBLE);
        holder.uriView.setText(BrokerList.buildUri(broker.uriType, broker.hostname, broker.port));
        holder.topicView.setText(broker.topic);
        holder.usernameView.setText(broker.username);

        // Set visible state to enabled or disabled
        holder.nameView.setEnabled(broker.active);
        holder.uriView.setEnabled(broker.active);
        holder.topicView.setEnabled(broker.active);
        holder.usernameView.setEnabled(broker.active);

        return row;
    }

    private static class BrokerRowHolder {
        TextView nameView;
        TextView uriView;
        TextView topicView;
        TextView usernameView;
        ImageView deleteButton;
    }

}
