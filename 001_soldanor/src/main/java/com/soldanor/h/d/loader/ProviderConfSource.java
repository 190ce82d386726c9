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
        return definition(helper.getMetadataProviderInfo(adapterSet));
    }

    public Set<AdapterDefinition> getDataProviders(Element adapterSet) throws ConfigurationException {
        Set<AdapterDefinition> defs = new LinkedHashSet<AdapterDefinition>();
        for (KextAdapterConfInfo info : helper.getDataProviderInfos(adapterSet)) {
            defs.add(definition(info));
        }
        return defs;
    }

    /** The adapter's parameters are the param elements (name attribute, text value) of its element. */
    private static AdapterDefinition definition(KextAdapterConfInfo info) {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        Element elem = info.getConfigElem();
        if (elem != null) {
            org.w3c.dom.NodeList nodes = elem.getElementsByTagName("param");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element param = (Element) nodes.item(i);
                params.put(param.getAttribute("name"), param.getTextContent().trim());
            }
        }
        return new AdapterDefinition(info.getId(), info.getClassName(), null, params);
    }
}
