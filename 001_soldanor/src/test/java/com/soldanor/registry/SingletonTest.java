/*
 * Checks the Singleton registry: a registered class is built once and gets the context it was
 * registered with, listeners added in a constructor receive the singleton they name, and a class
 * whose constructor throws yields null on each get.
 */
package com.soldanor.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.soldanor.init.Logger;
import java.io.File;
import org.junit.jupiter.api.Test;

class SingletonTest {
    public static class Store extends Singleton {
        static int built;

        public Store() throws SingletonException {
            built++;
        }
    }

    public static class Service extends Singleton {
        static volatile Store store;

        public Service() throws SingletonException {
            // The test expects the Store delivered here to be the one Singleton.get returns for
            // Store.
            addListener(Store.class, found -> store = found);
        }

        Context context() {
            return entryContext;
        }
    }

    public static class Broken extends Singleton {
        public Broken() throws SingletonException {
            throw new IllegalStateException("no resources");
        }
    }

    @Test
    void registeredSingletonIsBuiltOnceWithItsContextAndGetsTheSingletonsItListensFor() throws Exception {
        Logger log = Logger.getLogger("test");
        Context context = new Context(new File("adapters"));
        Singleton.initialize(context, log);
        Singleton.register(Service.class, context, log);

        Service service = Singleton.get(Service.class, log);
        assertSame(context, service.context());
        assertSame(Singleton.get(Store.class, log), Service.store);
        assertSame(service, Singleton.get(Service.class, log));
        // The listener and the later get share one Store, built only once.
        assertEquals(1, Store.built);
        assertNull(Singleton.get(Broken.class, log));
        // Asking again still gives null rather than an exception.
        assertNull(Singleton.get(Broken.class, log));
    }
}
