package com.soldanor.h.d.loader;

import com.soldanor.init.ConfigurationException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Where the loader finds the adapter sets: their files, and in each the sets and their adapters. */
public interface AdapterSource {

    /** Whether adapter sets may have metadata adapters of their own classes. */
    boolean isMetadataEnabled();

    /**
     * @param adaptersDir the adapters folder the configuration names, or null for the default one.
     */
    List<File> listAdapterFiles(File adaptersDir) throws ConfigurationException, IOException;

    List<Element> getAdapterSetElements(Document document) throws ConfigurationException;

    /** The set's metadata adapter; its name is the set's name. */
    AdapterDefinition getAdapterSetDefinition(Element adapterSet) throws ConfigurationException;

    Set<AdapterDefinition> getDataProviders(Element adapterSet) throws ConfigurationException;
}
