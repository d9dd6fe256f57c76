/*
 * Feeds location fixes to LightSettings, keeping only the most accurate one and copying its
 * latitude and longitude into the coordinate fields.
 */
package nl.landanex.erik.ethamanager;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {

    final LightSettings settings;

    LocationUpdateListener(LightSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A negative locationAccuracy means no fix yet, so the first fix is always taken. A later
        // fix must report a smaller accuracy radius: with 20 m stored, a 35 m fix is ignored and a
        // 12 m fix replaces it.
        if (settings.locationAccuracy < 0 || location.getAccuracy() < settings.locationAccuracy) {
            settings.locationAccuracy = location.getAccuracy();
            settings.lastLatitude = location.getLatitude();
            settings.lastLongitude = location.getLongitude();
            settings.latitudeInput.setText(Double.toString(settings.lastLatitude));
            settings.longitudeInput.setText(Double.toString(settings.lastLongitude));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
