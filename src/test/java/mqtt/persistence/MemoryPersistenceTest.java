/*
 * Checks that MemoryPersistence keeps one entry per key and that remove, clear and a reopen all
 * empty it. It also checks that get of a removed key returns null instead of throwing. It reuses
 * the data helper from FilePersistenceTest.
 */
package mqtt.persistence;

import org.junit.Test;

import java.util.Collections;

import static mqtt.persistence.FilePersistenceTest.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MemoryPersistenceTest {

    @Test
    public void keepsAndRemovesByKey() {
        MemoryPersistence store = new MemoryPersistence();
        store.open("c", "tcp://127.0.0.1:1883");
        store.put("s-1", data("s-1", "a", ""));
        store.put("s-2", data("s-2", "b", ""));
        store.put("s-2", data("s-2", "c", ""));
        // Three puts over two keys leave two keys, because the second put of s-2 replaces the
        // first.
        assertEquals(2, Collections.list(store.keys()).size());
        store.remove("s-1");
        assertFalse(store.containsKey("s-1"));
        assertNull(store.get("s-1"));
        assertTrue(store.containsKey("s-2"));

        // a reopen starts empty
        store.open("c", "tcp://127.0.0.1:1883");
        assertFalse(store.containsKey("s-2"));
        store.put("s-3", data("s-3", "d", ""));
        store.clear();
        assertFalse(store.keys().hasMoreElements());
    }
}
