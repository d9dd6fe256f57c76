package nl.landanex.erik.ethamanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

// base row adapter class for the list view inside LightSetClock
class ClockRowAdapter extends ArrayAdapter<ConfigState>
{
    // Variables
    private Context context;
    private String [] dayNames;

    ClockRowAdapter (Context context, ArrayList<ConfigState> clockList)
    {
        // The layout given to the superclass is never used for rows, because getView always
        // inflates its own row layout.
        super (context, R.layout.content_set_clock, clockList);
        this.context = context;

        // get the day name abbreviations
        this.dayNames = context.getResources ().getStringArray (R.array.day_abbreviations);
    }

    // fills a row view with the data of the item at the given position
    @Override
    public View getView (int pos, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View rowView;
        ConfigState data = getItem (pos);

        // check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
        {
            // view lookup cache stored in tag
            viewHolder = new ViewHolder ();
            rowView = LayoutInflater.from (context).inflate (R.layout.content_set_clock_row, parent, false);
            viewHolder.nameView = rowView.findViewById (R.id.clock_row_name);
            viewHolder.fromView = rowView.findViewById (R.id.set_clock_from);
            viewHolder.toView = rowView.findViewById (R.id.set_clock_to);
            viewHolder.daysView = rowView.findViewById (R.id.set_clock_days);
            viewHolder.patternLayout = rowView.findViewById (R.id.set_pattern_layout);
            viewHolder.patternView = rowView.findViewById (R.id.set_pattern);
            viewHolder.deleteButton = rowView.findViewById (R.id.set_clock_delete);
            // The listener is attached only when a row is inflated; recycled rows keep it.
            viewHolder.deleteButton.setOnClickListener (new DeleteRowClickListener (this));
            rowView.setTag (viewHolder);
        }

        else
        {
            viewHolder = (ViewHolder) convertView.getTag ();
            rowView = convertView;
        }

        // Populate the data into the template view using the data object
        if (data.label.isEmpty ())
        {
            viewHolder.nameView.setText ("");
            viewHolder.nameView.setVisibility (View.GONE);
        }

        else
        {
            viewHolder.nameView.setText (data.label);
            viewHolder.nameView.setVisibility (View.VISIBLE);
        }

        String text = data.from;

        // translatedNames maps a stored value to its display name; values not in the map are shown
        // as they are.
        if (AppState.translatedNames.containsKey (text))
        {
            text = AppState.translatedNames.get (text);
        }

        // The offset is shown only when non-zero, in Double form as in the divider field. For
        // example, "X" with lowLimit 30 shows "X + 30.0", and with 0 just "X".
        viewHolder.fromView.setText (text + (data.lowLimit != 0 ? (" + " + data.lowLimit) : ""));
        // text is reused for the "to" value and, below, for the day names.
        text = data.to;

        if (AppState.translatedNames.containsKey (text))
        {
            text = AppState.translatedNames.get (text);
        }

        // show the "to" value, translated if known, with its offset and the next day marker
        viewHolder.toView.setText (text + (data.highLimit != 0 ? (" + " + data.highLimit) : "") + (data.toNextDay ? context.getResources ().getString (R.string.next_day, " (", ")") : ""));

        // get the string storing the active week day names
        text = "";

        for (int i : data.ids)
        {
            if (! text.isEmpty ())
            {
                text += ", ";
            }

            // An id of 0 would throw ArrayIndexOutOfBoundsException. For example, ids {1, 3} give
            // dayNames[0] + ", " + dayNames[2].
            text += (dayNames [i - 1]);
        }

        // capitalize the first day name
        if (! text.isEmpty ())
        {
            // Only the first letter of the joined string is upper-cased.
            viewHolder.daysView.setText (text.substring (0, 1).toUpperCase () + text.substring (1));
        }

        else
        {
            viewHolder.daysView.setText ("");
        }

        if (data.active)
        {
            // the pattern line
            viewHolder.patternLayout.setVisibility (View.VISIBLE);
            // Built as "<patternOn> part1, <patternOff> part2", with ", part3" added only when randomize is
            // set.
            viewHolder.patternView.setText (data.patternOn + " " + context.getResources ().getString (R.string.pattern_string_part1) + ", " +
                    data.patternOff + " " + context.getResources ().getString (R.string.pattern_string_part2) + ((data.randomize) ? (", " +
                    context.getResources ().getString (R.string.pattern_string_part3)) : ""));
        }

        else
        {
            // Set explicitly because a recycled row may have had the pattern line visible.
            viewHolder.patternLayout.setVisibility (View.GONE);
        }

        // update the text to the state of enabled, too
        viewHolder.nameView.setEnabled (data.enabled);
        viewHolder.fromView.setEnabled (data.enabled);
        viewHolder.toView.setEnabled (data.enabled);
        viewHolder.daysView.setEnabled (data.enabled);
        viewHolder.patternView.setEnabled (data.enabled);

        return rowView;
    }


    /**
     * Cached child views, stored in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder
    {
        TextView nameView;
        TextView fromView;
        TextView toView;
        TextView daysView;
        LinearLayout patternLayout;
        TextView patternView;
        ImageView deleteButton;
    }
}
