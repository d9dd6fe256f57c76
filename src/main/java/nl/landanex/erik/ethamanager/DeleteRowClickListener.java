package nl.landanex.erik.ethamanager;

import android.view.View;
import android.widget.ListView;

// handler of the delete button click events in the clock rows
class DeleteRowClickListener implements View.OnClickListener
{
    // Variables
    final ClockRowAdapter adapter; // adapter owning this listener

    // Constructor, to store the parent ClockRowAdapter
    DeleteRowClickListener (ClockRowAdapter adapter)
    {
        // save the adapter instance for later use
        this.adapter = adapter;
    }

    @Override
    public void onClick (View view)
    {
        // remove the row's item from the list in the LightSetClock activity, and let the list view redraw
        View row = (View) view.getParent ().getParent ();
        // The position is asked of the ListView at click time, so it stays right for recycled rows
        // that share a listener.
        int position = ((ListView)row.getParent ()).getPositionForView (row);
        LightSetClock.clockList.remove (position);
        // The adapter must be notified after removing the item, or the list keeps drawing the
        // removed row.
        LightSetClock.clockAdapter.notifyDataSetChanged ();
    }
}
