/*
 * Stops the LightSettings location search when the view it is attached to is clicked.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

class StopLocatingClickListener implements View.OnClickListener {

    final LightSettings settings;

    StopLocatingClickListener(LightSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.stopLocating();
    }

}
