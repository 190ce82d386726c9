package com.soldanor.init;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** Reads the server's XML files (configuration, adapter descriptors) into DOM documents. */
public final class XmlParser {
    private XmlParser() {
    }

    /** Opens the file for parse(); the source keeps the file's path, for relative references. */
    public static InputSource open(File file) throws IOException {
        InputSource source = new InputSource(new BufferedInputStream(new FileInputStream(file)));
        source.setSystemId(file.toURI().toString());
        return source;
    }

    /**
     * Parses and closes the source. Warnings go to the logger (when given); errors end the parsing
     * with a ConfigurationException telling where they are.
     */
    public static Document parse(InputSource source, final Logger logger) throws ConfigurationException, IOException {
        InputStream in = source.getByteStream();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                    if (logger != null) {
                        logger.warn(describe(e));
                    }
                }

                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }

                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            return builder.parse(source);
        } catch (SAXParseException e) {
            throw new ConfigurationException(describe(e));
        } catch (SAXException | ParserConfigurationException e) {
            throw new ConfigurationException(source.getSystemId() + ": " + e.getMessage());
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private static String describe(SAXParseException e) {
        return e.getSystemId() + ", line " + e.getLineNumber() + ": " + e.getMessage();
    }
}
