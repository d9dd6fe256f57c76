package nl.landanex.erik.ethamanager;

import org.junit.Test;

/**
 * The start (see README): the app from its launcher activity under Robolectric, with one stored
 * broker on 127.0.0.1 and two stand-in lights, one of them in a group. Prints the main screen.
 */
public class Start extends Host {

    @Test
    public void start() throws Exception {
        launchWithLights("group=kitchen;group_name=Kitchen;id=table;light_name=Table lamp;serial=K1",
                "id=porch;light_name=Porch light;serial=P1");
        System.out.println("\nThe main screen shows:\n" + screen());
    }
}
