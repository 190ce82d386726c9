/*
 * Finds and parses the extension's adapter sets for the server's configuration reader.
 * getAdapterSetFiles picks one adapters.xml from each subfolder, and getAdapterSetElements checks
 * the root of each parsed document. The two provider methods then turn that root into the metadata
 * adapter's info and the data adapters' infos. The class keeps only the configuration file, used
 * to find the default adapters folder, and the logger. A wrong element shape throws
 * KextConfigurationException, while a folder without an adapters.xml is only logged and skipped.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.kext.KextLogger;
import com.soldanor.kext.providers.KextAdapterConfInfo;
import com.soldanor.kext.providers.KextConfigurationException;
import com.soldanor.kext.providers.KextProviderConfHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the extension's adapter sets: an {@code adapters.xml} in each folder of the adapters
 * folder, whose root {@code <adapters_conf id="NAME">} names the metadata adapter's class in
 * {@code <metadata_provider class="..."/>} and lists the extension's data adapters as
 * {@code <data_provider name="..."/>} (the broker connections as their parameters); with none
 * listed the set gets one data adapter, named {@link #DEFAULT_ADAPTER_NAME}.
 */
class MqttProviderConfHelper implements KextProviderConfHelper {

    /**
     * Name given to a data_provider whose name attribute is missing or empty, and to the single
     * data adapter of a set that lists none.
     */
    static final String DEFAULT_ADAPTER_NAME = "DEFAULT";

    static final String ADAPTER_SET_FILE = "adapters.xml";

    private final File configFile;
    private final KextLogger logger;

    MqttProviderConfHelper(File configFile, KextLogger logger) {
        this.configFile = configFile;
        this.logger = logger;
    }

    @Override
    public List<File> getAdapterSetFiles(File adaptersDir) throws KextConfigurationException {
        // With no folder given, falls back to an adapters folder beside the configuration file;
        // getAbsoluteFile keeps getParentFile from returning null when configFile is a bare
        // relative name.
        File dir = adaptersDir != null ? adaptersDir : new File(configFile.getAbsoluteFile().getParentFile(), "adapters");
        File[] folders = dir.listFiles(File::isDirectory);
        // listFiles returns null when dir does not exist, is not a directory or cannot be read, so
        // only then is the folder reported as missing; an empty folder gives an empty list.
        if (folders == null) {
            throw new KextConfigurationException("Adapters folder not found: " + dir);
        }
        // Sorting by path makes the adapter sets come in name order rather than the file system's
        // order.
        Arrays.sort(folders);
        List<File> files = new ArrayList<>();
        for (File folder : folders) {
            File file = new File(folder, ADAPTER_SET_FILE);
            if (file.isFile()) {
                files.add(file);
            } else {
                // A subfolder without the file is not an error; it is skipped after the warning.
                logger.warn("No " + ADAPTER_SET_FILE + " in " + folder);
            }
        }
        return files;
    }

    @Override
    public List<Element> getAdapterSetElements(Document document) throws KextConfigurationException {
        Element root = document.getDocumentElement();
        // DOM's getAttribute returns an empty string, not null, for a missing attribute, so
        // isEmpty rejects both a missing and an empty id.
        if (!root.getTagName().equals("adapters_conf") || root.getAttribute("id").isEmpty()) {
            throw new KextConfigurationException("Expected <adapters_conf id=\"...\"> in " + document.getDocumentURI());
        }
        // Each file holds exactly one adapter set: the root itself.
        return Collections.singletonList(root);
    }

    @Override
    public KextAdapterConfInfo getMetadataProviderInfo(Element adapterSet) throws KextConfigurationException {
        NodeList providers = adapterSet.getElementsByTagName("metadata_provider");
        // getElementsByTagName searches all descendants, so a nested metadata_provider counts too;
        // the || keeps item(0) from being read when the list is empty.
        if (providers.getLength() != 1 || ((Element) providers.item(0)).getAttribute("class").isEmpty()) {
            throw new KextConfigurationException("Expected one <metadata_provider class=\"...\"> in " + adapterSet.getAttribute("id"));
        }
        Element provider = (Element) providers.item(0);
        // The set's id becomes the metadata adapter's name, and the provider element itself is
        // passed along.
        return new KextAdapterConfInfo(adapterSet.getAttribute("id"), provider.getAttribute("class"), provider);
    }

    @Override
    public Set<KextAdapterConfInfo> getDataProviderInfos(Element adapterSet) throws KextConfigurationException {
        Set<KextAdapterConfInfo> infos = new LinkedHashSet<>();
        NodeList providers = adapterSet.getElementsByTagName("data_provider");
        for (int i = 0; i < providers.getLength(); i++) {
            Element provider = (Element) providers.item(i);
            String name = provider.getAttribute("name");
            // Every data adapter gets the class MqttExtenderDataAdapter; when the LinkedHashSet
            // already holds an equal info, add returns false and the error shows the raw, possibly
            // empty, name.
            if (!infos.add(new KextAdapterConfInfo(name.isEmpty() ? DEFAULT_ADAPTER_NAME : name,
                    MqttExtenderDataAdapter.class.getName(), provider))) {
                throw new KextConfigurationException("Data adapter " + name + " defined twice in " + adapterSet.getAttribute("id"));
            }
        }
        // With no data_provider at all, one DEFAULT adapter is built from the adapters_conf
        // element itself.
        if (infos.isEmpty()) {
            infos.add(new KextAdapterConfInfo(DEFAULT_ADAPTER_NAME, MqttExtenderDataAdapter.class.getName(), adapterSet));
        }
        return infos;
    }
}
