/*
 * Tests FilePersistence in two ways: through a plain paho MqttClient talking to a broker at URI,
 * and directly on a temporary folder. The direct tests cover overwriting a key, removing an absent
 * key and refusing reads after close. They also cover reopening the same client directory and
 * restoring the backup files a broken write leaves behind. The helpers build records from strings,
 * read back their header, and sort keys so assertions do not depend on the order of the
 * enumeration.
 */
package mqtt.persistence;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistable;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.internal.MqttPersistentData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FilePersistenceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The broker port comes from the mqtt.port system property, 18830 by default; the paho test
     * needs a broker listening on it.
     */
    static final String URI = "tcp://127.0.0.1:" + System.getProperty("mqtt.port", "18830");

    /**
     * Header and payload are the UTF-8 bytes of the two strings, each used whole from offset 0.
     */
    static MqttPersistable data(String key, String header, String payload) {
        byte[] h = header.getBytes(StandardCharsets.UTF_8);
        byte[] p = payload.getBytes(StandardCharsets.UTF_8);
        return new MqttPersistentData(key, h, 0, h.length, p, 0, p.length);
    }

    /**
     * Decodes only the header range, which after a reopen holds header and payload together, as
     * the "headbody" check shows.
     */
    static String read(MqttPersistable stored) throws MqttPersistenceException {
        return new String(stored.getHeaderBytes(), stored.getHeaderOffset(), stored.getHeaderLength(),
                StandardCharsets.UTF_8);
    }

    static List<Object> keys(FilePersistence store) throws MqttPersistenceException {
        List<Object> keys = Collections.list(store.keys());
        keys.sort(null);
        return keys;
    }

    // the README example: a plain paho client keeps its QoS 2 messages in the store while they
    // are in flight, and leaves no store behind once they are delivered and it is closed
    @Test
    public void pahoClientSendsAndReceivesThroughTheStore() throws Exception {
        String dir = folder.getRoot().getPath() + "/mqtt-store";
        MqttClient client = new MqttClient(URI, "example-" + System.nanoTime(), new FilePersistence(dir));
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        client.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {}
            public void messageArrived(String topic, MqttMessage message) {
                received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
            }
            public void deliveryComplete(IMqttDeliveryToken token) {}
        });
        client.connect();
        // Connecting opens the store, which leaves exactly one entry in the store directory; after
        // disconnect and close the directory is empty again.
        assertEquals(1, new File(dir).list().length);
        client.subscribe("example/topic", 2);
        client.publish("example/topic", "hello".getBytes(StandardCharsets.UTF_8), 2, false);
        // poll returns null after ten seconds without a message, and that fails the comparison.
        assertEquals("example/topic hello", received.poll(10, TimeUnit.SECONDS));
        client.disconnect();
        client.close();
        assertEquals(0, new File(dir).list().length);
    }

    @Test
    public void storedMessagesOutliveCloseAndReopen() throws Exception {
        FilePersistence store = new FilePersistence(folder.getRoot().getPath());
        store.open("client/1", "tcp://host:1883");
        store.put("s-1", data("s-1", "head", "body"));
        store.put("s-2", data("s-2", "old", ""));
        store.put("s-2", data("s-2", "new", ""));
        store.remove("s-3");
        store.close();
        // A closed store must throw MqttPersistenceException; fail runs only if get returns
        // normally.
        try {
            store.get("s-1");
            fail("a closed store answers");
        } catch (MqttPersistenceException closed) {
        }

        FilePersistence again = new FilePersistence(folder.getRoot().getPath());
        again.open("client/1", "tcp://host:1883");
        // The client directory name is the client id and the URI with '/' and ':' removed, joined
        // by '-', giving "client1-tcphost1883"; open also leaves a .lck file in it.
        assertTrue(new File(folder.getRoot(), "client1-tcphost1883/.lck").exists());
        // The record written with header "head" and payload "body" comes back with both in the
        // header.
        assertEquals("headbody", read(again.get("s-1")));
        assertEquals("new", read(again.get("s-2")));
        assertEquals(Arrays.asList("s-1", "s-2"), keys(again));
        again.remove("s-1");
        assertFalse(again.containsKey("s-1"));
        assertTrue(again.containsKey("s-2"));
        again.clear();
        assertFalse(again.keys().hasMoreElements());
    }

    // a write cut off after the old file was moved aside leaves only the .bup; open brings it back
    @Test
    public void openRestoresABackupLeftByABrokenWrite() throws Exception {
        File clientDir = folder.newFolder("c-tcp1270011883");
        Files.write(new File(clientDir, "s-7.msg.bup").toPath(), "before".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(clientDir, "s-8.msg").toPath(), "half".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(clientDir, "s-8.msg.bup").toPath(), "whole".getBytes(StandardCharsets.UTF_8));

        FilePersistence store = new FilePersistence(folder.getRoot().getPath());
        store.open("c", "tcp://127.0.0.1:1883");
        assertEquals("before", read(store.get("s-7")));
        // When both files are present the backup wins, so s-8 reads "whole" and not "half".
        assertEquals("whole", read(store.get("s-8")));
        assertEquals(Arrays.asList("s-7", "s-8"), keys(store));
        // Restoring moves the backup back into place, so no .bup file is left.
        assertFalse(new File(clientDir, "s-7.msg.bup").exists());
    }
}
