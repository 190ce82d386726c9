package com.soldanor.kext.providers;

import java.io.File;
import java.util.List;
import java.util.Set;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the adapter sets in a KEXT's own configuration format: the server lists the adapter set
 * files through it, parses each one, and takes from each adapter set element its metadata adapter
 * (whose id is the adapter set's name) and its data adapters.
 */
public interface KextProviderConfHelper {

    /**
     * @param adaptersDir the configured adapters folder, or null when the configuration names none.
     */
    List<File> getAdapterSetFiles(File adaptersDir) throws KextConfigurationException;

    List<Element> getAdapterSetElements(Document document) throws KextConfigurationException;

    KextAdapterConfInfo getMetadataProviderInfo(Element adapterSet) throws KextConfigurationException;

    Set<KextAdapterConfInfo> getDataProviderInfos(Element adapterSet) throws KextConfigurationException;
}
