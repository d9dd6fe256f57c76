/*
 * Starts a location search for LightSettings on click, but first asks for fine location permission
 * when it has not been granted.
 */
package nl.landanex.erik.ethamanager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class LocationPermissionListener implements View.OnClickListener {

    final LightSettings settings;

    LocationPermissionListener(LightSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {

        // Without the permission nothing starts here; the user's answer goes to the activity's
        // onRequestPermissionsResult with request code 1.
        if (ContextCompat.checkSelfPermission(settings.activityContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) settings.activityContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            settings.startLocating();
        }
    }
}
