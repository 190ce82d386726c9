/*
 * Reads an XML configuration file into a flat map from key paths to trimmed values and keeps the
 * file it came from. read parses the file and hands each child element of the root to collect,
 * which walks depth-first, keying elements by slash-joined names and attributes by "@name"; the
 * map keeps first-seen order.
 */
package com.soldanor.init;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** A configuration read from an XML file. */
public class FileConfig extends Config {
    private final File file;

    private FileConfig(File file, Map<String, String> values) {
        super(values);
        this.file = file;
    }

    /** Reads the file; where an element or attribute repeats, the first one counts. */
    public static FileConfig read(File file) throws ConfigurationException {
        Document document;
        try {
            // Parse errors already arrive as ConfigurationException and pass through; only I/O
            // failures are rewrapped here with the file name.
            document = XmlParser.parse(XmlParser.open(file), null);
        } catch (java.io.IOException e) {
            throw new ConfigurationException("Cannot read configuration file " + file + ": " + e.getMessage());
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        // The root's own name, text and attributes are never stored, so keys start at its
        // children.
        for (Node child = document.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                collect((Element) child, child.getNodeName(), values);
            }
        }
        return new FileConfig(file, values);
    }

    private static void collect(Element element, String path, Map<String, String> values) {
        // Text content gathers all descendant text, so <db><host>a</host></db> gives both "db" =
        // "a" and "db/host" = "a".
        values.putIfAbsent(path, element.getTextContent().trim());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            values.putIfAbsent(path + "@" + attribute.getName(), attribute.getValue().trim());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                collect((Element) child, path + "/" + child.getNodeName(), values);
            }
        }
    }

    public File getFile() {
        return file;
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }
}
