/*
 * Checks the default source of adapter set definitions: it finds the set files under the adapters
 * folder and reads a set's id, enabled flag, metadata provider and data providers from its XML
 * element. Bad definitions are refused with a ConfigurationException. Elements are parsed from
 * inline XML, so only the listing test needs files on disk.
 */
package com.soldanor.h.d.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.init.ConfigurationException;
import com.soldanor.init.Logger;
import com.soldanor.registry.Context;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class DefaultAdapterSourceTest {

    @TempDir
    File adapters;

    /**
     * Parses a string into a DOM document and returns its root element.
     */
    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    @Test
    void listsTheFoldersThatHoldAnAdapterSetFile() throws Exception {
        // Folders are made in the order b, a, empty; only a and b get an adapters.xml.
        new File(adapters, "b").mkdirs();
        new File(adapters, "a").mkdirs();
        new File(adapters, "empty").mkdirs();
        Files.write(new File(adapters, "b/adapters.xml").toPath(), new byte[0]);
        Files.write(new File(adapters, "a/adapters.xml").toPath(), new byte[0]);
        DefaultAdapterSource source = new DefaultAdapterSource(new Context(adapters), Logger.getLogger("test"));

        // The folder without a set file is skipped, and the result is in name order, a before b,
        // whatever order the folders were made in.
        List<File> files = source.listAdapterFiles(null);

        assertEquals(2, files.size());
        assertEquals(new File(adapters, "a/adapters.xml"), files.get(0));
        assertEquals(new File(adapters, "b/adapters.xml"), files.get(1));
    }

    @Test
    void readsDataAdaptersAndRefusesDuplicatesAndMissingClasses() throws Exception {
        DefaultAdapterSource source = new DefaultAdapterSource(new Context(adapters), Logger.getLogger("test"));
        Element set = parse("<adapters_conf id='S' enabled='N'><metadata_provider class='M'/>"
            + "<data_provider class='D' classpath='lib/x.jar'><param name='p'>v</param></data_provider></adapters_conf>");

        // A data provider with no name is named DEFAULT; its classpath and params are read as
        // written.
        AdapterDefinition data = source.getDataProviders(set).iterator().next();
        assertEquals("DEFAULT", data.name);
        assertEquals("lib/x.jar", data.classPath);
        assertEquals(Collections.singletonMap("p", "v"), data.params);
        assertEquals("S", source.getAdapterSetDefinition(set).name);
        // enabled='N' marks the set as disabled.
        assertFalse(DefaultAdapterSource.isEnabled(set));

        // An unnamed data provider becomes DEFAULT and so clashes with the one explicitly named
        // DEFAULT; the duplicate is refused.
        assertThrows(ConfigurationException.class, () -> source.getDataProviders(
            parse("<adapters_conf id='S'><data_provider class='D'/><data_provider name='DEFAULT' class='E'/></adapters_conf>")));
        // A metadata provider without a class attribute is refused.
        assertThrows(ConfigurationException.class, () -> source.getAdapterSetDefinition(
            parse("<adapters_conf id='S'><metadata_provider/></adapters_conf>")));
    }
}
