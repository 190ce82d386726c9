/*
 * Checks how the adapter set loader reads sets from a folder, creates and starts their providers,
 * and refuses sets it cannot build. Each test writes the configuration into a temporary folder,
 * builds a loader over it and calls load; the results are read back by set name. Stub providers
 * store the parameters and folder they were given in static fields, because the loader creates its
 * own instances. One test compiles a class into a set's folder to show it is loaded by the set's
 * own class loader. Another swaps in an extension whose helper decides which files and elements
 * describe the sets.
 */
package com.soldanor.h.d.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.kext.KextBrandExtension;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.jmx.KextMBeanFactory;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.kext.providers.KextAdapterConfInfo;
import com.soldanor.kext.providers.KextProviderConfHelper;
import com.soldanor.monitoring.ItemSubscriptionProvider;
import com.soldanor.registry.Context;
import com.soldanor.registry.ProviderHub;
import com.soldanor.table.internal.AdapterHolder;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.tools.ToolProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AdapterSetLoaderTest {

    public static class Meta implements MetadataProvider {
        /**
         * Static so the test can read what the loader's own instance was given; volatile in case
         * init runs on another thread.
         */
        static volatile Map params;
        static volatile File dir;

        public void init(Map params, File configDir) {
            Meta.params = params;
            Meta.dir = configDir;
        }
    }

    public static class Data implements DataProvider {
        static volatile Map params;

        public void init(Map params, File configDir) {
            Data.params = params;
        }

        public void setListener(ItemEventListener listener) {
        }

        public void subscribe(String itemName, boolean needsIterator) {
        }

        public void unsubscribe(String itemName) {
        }

        public boolean isSnapshotAvailable(String itemName) {
            return false;
        }
    }

    /**
     * Fails in init, so loading its set must fail with this exception as the cause.
     */
    public static class FailingData extends Data {
        public void init(Map params, File configDir) {
            throw new IllegalStateException("no feed");
        }
    }

    @TempDir
    File adapters;

    /**
     * Writes one set, DEMO, in the folder "demo": a metadata provider with parameter m=1 and a
     * data provider FEED with parameter d=2. It then loads every set in the temporary folder.
     */
    private AdapterSetLoader writeAndLoad(String metadataClass, String dataClass) throws Exception {
        File set = new File(adapters, "demo");
        set.mkdirs();
        Files.write(new File(set, "adapters.xml").toPath(), ("<adapters_conf id=\"DEMO\">"
            + "<metadata_provider class=\"" + metadataClass + "\"><param name=\"m\">1</param></metadata_provider>"
            + "<data_provider name=\"FEED\" class=\"" + dataClass + "\"><param name=\"d\">2</param></data_provider>"
            + "</adapters_conf>").getBytes("UTF-8"));
        AdapterSetLoader loader = new AdapterSetLoader(new Context(adapters), null, Logger.getLogger("test"));
        loader.load();
        return loader;
    }

    @Test
    void loadsTheConfiguredSetWithItsParametersAndTheMonitoringSet() throws Exception {
        AdapterSetLoader loader = writeAndLoad(Meta.class.getName(), Data.class.getName());

        AdapterHolder demo = loader.getAdaptersByName().get("DEMO");
        // The set is started, and each provider got its parameters; the metadata provider also got
        // the set's own folder.
        assertTrue(demo.isStarted());
        assertEquals("1", Meta.params.get("m"));
        assertEquals(new File(adapters, "demo"), Meta.dir);
        assertEquals("2", Data.params.get("d"));
        assertTrue(demo.getDataAdapter("FEED").getProvider() instanceof Data);

        // the monitoring set is always there, with the monitoring data adapter
        AdapterHolder monitoring = null;
        // Only DEMO was configured, so any other entry is the monitoring set.
        for (AdapterHolder holder : loader.getAdaptersByName().values()) {
            if (holder != demo) {
                monitoring = holder;
            }
        }
        assertTrue(monitoring.isStarted());
        // That set has internal metadata, and its data adapter, named by the empty string, serves
        // item subscriptions.
        assertTrue(monitoring.getMetadata().isInternal());
        assertTrue(monitoring.getDataAdapter("").getProvider() instanceof ItemSubscriptionProvider);
    }

    @Test
    void refusesASetWhoseClassIsMissingOrWhoseInitThrows() {
        // A metadata class that cannot be found refuses the set with a LoadException.
        assertThrows(LoadException.class, () -> writeAndLoad("no.such.Metadata", Data.class.getName()));
        LoadException e = assertThrows(LoadException.class,
            () -> writeAndLoad(Meta.class.getName(), FailingData.class.getName()));
        // A data provider whose init throws also refuses it, and the LoadException keeps the
        // original exception as its cause.
        assertTrue(e.getCause() instanceof IllegalStateException);
    }

    @Test
    void loadsTheSetsOwnClassesFromItsFolder() throws Exception {
        File set = new File(adapters, "demo");
        File source = new File(set, "own/OwnData.java");
        source.getParentFile().mkdirs();
        // The class extends the test's Data, so the loader's creation of it is observable through
        // the same static fields.
        Files.write(source.toPath(), ("package own; public class OwnData extends " + Data.class.getCanonicalName() + " {}")
            .getBytes("UTF-8"));
        // The class path is the locations holding DataProvider and Data, enough to compile the
        // subclass.
        String classPath = new File(DataProvider.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            + File.pathSeparator + new File(Data.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The compiler returns 0 on success and writes OwnData.class beside its source, inside the
        // set's folder.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, source.getPath()));

        Object provider = writeAndLoad(Meta.class.getName(), "own.OwnData").getAdaptersByName().get("DEMO")
            .getDataAdapter("FEED").getProvider();
        assertEquals("own.OwnData", provider.getClass().getName());
        // The class comes from the set's folder through an AdapterDeployer, not from the test's
        // own class loader.
        assertTrue(provider.getClass().getClassLoader() instanceof AdapterDeployer);
    }

    /** An extension whose helper reads a set from a file of its own: id and data class attributes. */
    public static class Extension implements KextBrandExtension {
        /**
         * Where the helper finds sets.xml; set by the test before loading.
         */
        static volatile File dir;

        public void init(Map<String, String> parameters, KextLogger logger) {
        }

        public KextMBeanFactory getMBeanFactory() {
            return null;
        }

        public KextMonitorFactory getMonitorFactory() {
            return null;
        }

        public KextProviderConfHelper getProviderConfHelper(File file, final KextLogger logger) {
            return new KextProviderConfHelper() {
                // Ignores the adapters folder and always returns the one sets.xml file.
                public List<File> getAdapterSetFiles(File adaptersDir) {
                    return Collections.singletonList(new File(dir, "sets.xml"));
                }

                // The root element of that file is taken as the only set.
                public List<Element> getAdapterSetElements(Document document) {
                    return Collections.singletonList(document.getDocumentElement());
                }

                // The set's id attribute names the set, and its metadata provider is always Meta.
                public KextAdapterConfInfo getMetadataProviderInfo(Element set) {
                    return new KextAdapterConfInfo(set.getAttribute("id"), Meta.class.getName(), null);
                }

                public Set<KextAdapterConfInfo> getDataProviderInfos(Element set) {
                    // One data provider, FEED, whose class comes from the class attribute; the set
                    // element is passed along, and the param d=3 inside it reaches the provider.
                    return Collections.singleton(new KextAdapterConfInfo("FEED", set.getAttribute("class"), set));
                }
            };
        }
    }

    @Test
    void readsTheAdapterSetsThroughTheExtensionHelper() throws Exception {
        Files.write(new File(adapters, "sets.xml").toPath(),
            ("<kext_set id='KX' class='" + Data.class.getName() + "'><param name='d'>3</param></kext_set>").getBytes("UTF-8"));
        Extension.dir = adapters;
        // The extension is installed through a static field, so the finally block clears it before
        // other tests load sets.
        ProviderHub.providerFactory = new Extension();
        try {
            AdapterSetLoader loader = new AdapterSetLoader(new Context(adapters), null, Logger.getLogger("test"));
            loader.load();
            assertTrue(loader.getAdaptersByName().get("KX").getDataAdapter("FEED").getProvider() instanceof Data);
            assertEquals("3", Data.params.get("d"));
        } finally {
            ProviderHub.providerFactory = null;
        }
    }
}
