/*
 * Reads adapter set configurations from the adapters folder: each subfolder holding an
 * adapters.xml gives one file, and each file gives exactly one adapter set, its root element. The
 * loader walks listAdapterFiles, getAdapterSetElements, then getAdapterSetDefinition and
 * getDataProviders for each set. The last two build AdapterDefinitions through the shared
 * definition, attribute and children helpers, which read only direct child elements.
 */
package com.soldanor.h.d.loader;

import com.soldanor.init.ConfigurationException;
import com.soldanor.init.Logger;
import com.soldanor.registry.Context;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The server's own adapter set files: each folder of the adapters folder that holds an
 * adapters.xml is an adapter set folder, and the file describes the set (the format the MQTT
 * extension's helper reads too; data_provider names are DEFAULT when left out):
 * <pre>
 * &lt;adapters_conf id="NAME" enabled="Y"&gt;
 *   &lt;metadata_provider class="..." classpath="lib/a.jar;classes"&gt; &lt;param name="..."&gt;...&lt;/param&gt; &lt;/metadata_provider&gt;
 *   &lt;data_provider name="DEFAULT" class="..." classpath="..."&gt; &lt;param name="..."&gt;...&lt;/param&gt; &lt;/data_provider&gt;
 * &lt;/adapters_conf&gt;
 * </pre>
 */
public class DefaultAdapterSource implements AdapterSource {
    static final String FILE_NAME = "adapters.xml";
    static final String DEFAULT_DATA_NAME = "DEFAULT";

    private final Context context;
    private final Logger logger;

    public DefaultAdapterSource(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public boolean isMetadataEnabled() {
        return true;
    }

    public List<File> listAdapterFiles(File adaptersDir) throws ConfigurationException {
        // An explicit folder takes precedence over the context's default; if both are null, no
        // adapter sets are loaded and no error is raised.
        File dir = adaptersDir != null ? adaptersDir : context.getAdaptersDir();
        List<File> files = new ArrayList<File>();
        if (dir == null) {
            return files;
        }
        File[] folders = dir.listFiles();
        // listFiles gives null when the path is not a readable directory, so a configured folder
        // that is missing fails the load.
        if (folders == null) {
            throw new ConfigurationException("Adapters folder not found: " + dir);
        }
        // Sorting by path makes the load order of the sets the same on every run.
        Arrays.sort(folders);
        for (File folder : folders) {
            File file = new File(folder, FILE_NAME);
            // A plain file in the adapters folder fails both checks and is skipped without a
            // warning; only a subfolder lacking the file is reported.
            if (file.isFile()) {
                files.add(file);
            } else if (folder.isDirectory()) {
                logger.warn("No " + FILE_NAME + " in " + folder + ", skipped");
            }
        }
        return files;
    }

    public List<Element> getAdapterSetElements(Document document) throws ConfigurationException {
        Element root = document.getDocumentElement();
        // Only one layout is accepted, so the returned list always has a single element, the root
        // itself.
        if (!root.getTagName().equals("adapters_conf")) {
            throw new ConfigurationException("Expected adapters_conf as root element, found " + root.getTagName());
        }
        return Collections.singletonList(root);
    }

    public AdapterDefinition getAdapterSetDefinition(Element adapterSet) throws ConfigurationException {
        String name = attribute(adapterSet, "id");
        List<Element> metadata = children(adapterSet, "metadata_provider");
        // Counts direct children only; zero or two metadata_provider elements both fail.
        if (metadata.size() != 1) {
            throw new ConfigurationException("Adapter set " + name + " must have one metadata_provider element");
        }
        return definition(name, metadata.get(0));
    }

    public Set<AdapterDefinition> getDataProviders(Element adapterSet) throws ConfigurationException {
        Set<AdapterDefinition> defs = new LinkedHashSet<AdapterDefinition>();
        Set<String> names = new java.util.HashSet<String>();
        for (Element data : children(adapterSet, "data_provider")) {
            String name = data.getAttribute("name");
            // DOM returns an empty string for an absent attribute, so an unnamed data_provider is
            // named DEFAULT.
            AdapterDefinition def = definition(name.isEmpty() ? DEFAULT_DATA_NAME : name, data);
            // Duplicates are checked by the final name, so two unnamed data_provider elements both
            // become DEFAULT and fail here.
            if (!names.add(def.name)) {
                throw new ConfigurationException("Data adapter " + def.name + " defined twice in adapter set "
                    + adapterSet.getAttribute("id"));
            }
            defs.add(def);
        }
        return defs;
    }

    /** Whether the set is enabled: its enabled attribute, Y by default. */
    public static boolean isEnabled(Element adapterSet) {
        String value = adapterSet.getAttribute("enabled");
        // Only N or false, in any case, disables the set; any other value, or no attribute at all,
        // leaves it enabled.
        return !(value.equalsIgnoreCase("N") || value.equalsIgnoreCase("false"));
    }

    private static AdapterDefinition definition(String name, Element adapter) throws ConfigurationException {
        Map<String, String> params = new HashMap<String, String>();
        for (Element param : children(adapter, "param")) {
            // Each param needs a non-blank name; a repeated name keeps the value of the last one.
            params.put(attribute(param, "name"), param.getTextContent().trim());
        }
        String classPath = adapter.getAttribute("classpath");
        // An empty classpath becomes null, and FileCopier adds no entries for null; the class
        // attribute is required.
        return new AdapterDefinition(name, attribute(adapter, "class"), classPath.isEmpty() ? null : classPath, params);
    }

    private static String attribute(Element element, String name) throws ConfigurationException {
        // The value is trimmed before the check, so a blank attribute counts as missing.
        String value = element.getAttribute(name).trim();
        if (value.isEmpty()) {
            throw new ConfigurationException("Missing " + name + " attribute in element " + element.getTagName());
        }
        return value;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        // Iterates direct children only, so elements nested deeper with the same tag are not
        // matched; the list keeps document order.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
