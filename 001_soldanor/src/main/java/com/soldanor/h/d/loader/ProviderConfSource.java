/*
 * Adapts a kernel extension's configuration helper to the loader's AdapterSource contract. File
 * listing and adapter set elements come straight from the helper. Adapter definitions are built
 * from the helper's info objects: the id, the class name, and the param children of the config
 * element.
 */
package com.soldanor.h.d.loader;

import com.soldanor.init.ConfigurationException;
import com.soldanor.kext.providers.KextAdapterConfInfo;
import com.soldanor.kext.providers.KextProviderConfHelper;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The adapter sets as a kernel extension reads them, through its configuration helper. */
public class ProviderConfSource implements AdapterSource {
    private final KextProviderConfHelper helper;

    public ProviderConfSource(KextProviderConfHelper helper) {
        this.helper = helper;
    }

    public boolean isMetadataEnabled() {
        return true;
    }

    public List<File> listAdapterFiles(File adaptersDir) throws ConfigurationException {
        return helper.getAdapterSetFiles(adaptersDir);
    }

    public List<Element> getAdapterSetElements(Document document) throws ConfigurationException {
        return helper.getAdapterSetElements(document);
    }

    public AdapterDefinition getAdapterSetDefinition(Element adapterSet) throws ConfigurationException {
        // The helper's metadata provider info supplies the set's name as its id, which the loader
        // uses as the set's name.
        return definition(helper.getMetadataProviderInfo(adapterSet));
    }

    public Set<AdapterDefinition> getDataProviders(Element adapterSet) throws ConfigurationException {
        // A LinkedHashSet keeps the helper's order of data providers.
        Set<AdapterDefinition> defs = new LinkedHashSet<AdapterDefinition>();
        for (KextAdapterConfInfo info : helper.getDataProviderInfos(adapterSet)) {
            defs.add(definition(info));
        }
        return defs;
    }

    /** The adapter's parameters are the param children (name attribute, text value) of its element. */
    private static AdapterDefinition definition(KextAdapterConfInfo info) {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        Element elem = info.getConfigElem();
        // Without a config element, the adapter gets an empty parameter map.
        if (elem != null) {
            for (org.w3c.dom.Node node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && ((Element) node).getTagName().equals("param")) {
                    // Only direct param children count; a repeated name keeps the value of the
                    // last one.
                    params.put(((Element) node).getAttribute("name"), node.getTextContent().trim());
                }
            }
        }
        // The class path is always null, so these adapters get no class path entries of their own
        // and load their classes from the deployer's folders and jars.
        return new AdapterDefinition(info.getId(), info.getClassName(), null, params);
    }
}
