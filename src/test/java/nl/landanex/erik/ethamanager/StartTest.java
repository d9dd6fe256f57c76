/*
 * Stores a version, launches the main activity, waits until its no-brokers view becomes visible,
 * and then checks that the no-lights view stays gone.
 */
package nl.landanex.erik.ethamanager;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends Host {

    @Test
    public void storedVersionOpensTheLightsListWhichShowsNoBrokersWithoutOne() throws Exception {
        storeVersion("1.0");
        ETHAManagerActivity main = launch();
        View noBrokers = main.findViewById(R.id.lights_no_brokers_view);
        waitFor("the service to report no active broker", () -> noBrokers.getVisibility() == View.VISIBLE);
        // With no broker, only the no-brokers message should show.
        assertEquals(View.GONE, main.findViewById(R.id.lights_no_lights_view).getVisibility());
    }
}
