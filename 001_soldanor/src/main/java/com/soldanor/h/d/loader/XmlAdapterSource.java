package com.soldanor.h.d.loader;

import com.soldanor.init.ConfigurationException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An adapter source that also declares data adapter sets: data adapters, each with its own
 * metadata adapter, that adapter sets share by reference.
 */
public interface XmlAdapterSource extends AdapterSource {

    List<File> listDataAdapterFiles(File adaptersDir) throws ConfigurationException, IOException;

    List<Element> getDataAdapterSetElements(Document document) throws ConfigurationException;

    /** The data adapter set's metadata adapter, without a name. */
    AdapterDefinition getMetadataDefinition(Element dataAdapterSet) throws ConfigurationException;

    AdapterDefinition getDataAdapterSetDefinition(Element dataAdapterSet) throws ConfigurationException;

    /** The data adapter sets an adapter set refers to. */
    Set<AdapterDefinition> getDataAdapterRefs(Element adapterSet) throws ConfigurationException;

    String getDataAdapterSetName(AdapterDefinition ref);
}
