/*
 * Stores one client's session as files in one directory. Each record key becomes a file name, and
 * the file holds the sequence number, the state name and the length-prefixed encoded PUBLISH; a
 * separate fixed file holds the server URI. The class is its own PersistenceSource. Loading reads
 * and decodes every file the ExcludeSuffixFilter passes, skipping the URI file by name. Clear
 * walks the directory with a FileDeleter. Each save writes its record in full before returning, so
 * close has nothing to flush.
 */
package com.soldanor.mqtt_client.internal;

import com.soldanor.mqtt_client.packet.ControlPacketType;
import com.soldanor.mqtt_client.packet.ProtocolException;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.persistence.MqttPersistenceException;
import com.soldanor.mqtt_client.persistence.PersistedPublish;
import com.soldanor.mqtt_client.persistence.PersistenceSource;
import com.soldanor.mqtt_client.persistence.PersistenceStore;
import com.soldanor.mqtt_client.persistence.PublishState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A file store for one client's session: a file per record in the given directory (sequence,
 * state and the encoded PUBLISH), and a file holding the server URI.
 */
public final class ClientStorage implements PersistenceStore, PersistenceSource {

    private static final String URI_FILE = "server.uri";

    private final Path directory;

    /**
     * The directory and any missing parents are created up front so later saves can resolve files
     * into it; a failure surfaces as MqttPersistenceException.
     */
    public ClientStorage(Path directory) throws MqttPersistenceException {
        this.directory = directory;
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            throw new MqttPersistenceException(e);
        }
    }

    @Override
    public PersistenceStore getPersistence() {
        return this;
    }

    @Override
    public void saveUri(String key, URI uri) throws MqttPersistenceException {
        try {
            // The key argument is not used: every call overwrites the one fixed URI file.
            Files.write(directory.resolve(URI_FILE), uri.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new MqttPersistenceException(e);
        }
    }

    @Override
    public void save(String key, PersistedPublish persistedPublish) throws MqttPersistenceException {
        // The key is used directly as the file name, and newOutputStream truncates an existing
        // file, so saving the same key again replaces the earlier record.
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(directory.resolve(key)))) {
            byte[] packet = persistedPublish.getPublish().encode();
            // Layout is a 4-byte sequence, the state name as modified UTF-8 with a 2-byte length,
            // a 4-byte packet length, then the packet bytes; read must consume the fields in this
            // same order.
            out.writeInt(persistedPublish.getSequence());
            out.writeUTF(persistedPublish.getState().name());
            out.writeInt(packet.length);
            out.write(packet);
        } catch (IOException e) {
            throw new MqttPersistenceException(e);
        }
    }

    @Override
    public List<PersistedPublish> loadAll() throws MqttPersistenceException {
        List<PersistedPublish> records = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, new ExcludeSuffixFilter(this))) {
            for (Path file : files) {
                // The URI file shares the directory but holds no record, so it is skipped.
                if (!file.getFileName().toString().equals(URI_FILE)) {
                    records.add(read(file));
                }
            }
        } catch (IOException e) {
            throw new MqttPersistenceException(e);
        }
        return records;
    }

    private static PersistedPublish read(Path file) throws MqttPersistenceException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            int sequence = in.readInt();
            // valueOf throws IllegalArgumentException for an unknown state name; the catch below
            // turns it, like I/O and decode errors, into MqttPersistenceException.
            PublishState state = PublishState.valueOf(in.readUTF());
            // The stored length sizes the array; readFully throws EOFException if the file holds
            // fewer bytes.
            byte[] packet = new byte[in.readInt()];
            in.readFully(packet);
            return new PersistedPublish(sequence, (Publish) ControlPacketType.PUBLISH.decode(packet), state);
        } catch (IOException | ProtocolException | IllegalArgumentException e) {
            throw new MqttPersistenceException(e);
        }
    }

    @Override
    public PersistedPublish load(String key) throws MqttPersistenceException {
        Path file = directory.resolve(key);
        // A missing file yields null rather than an exception.
        return Files.exists(file) ? read(file) : null;
    }

    @Override
    public boolean contains(String key) {
        return Files.exists(directory.resolve(key));
    }

    @Override
    public void clear() throws MqttPersistenceException {
        try {
            Files.walkFileTree(directory, new FileDeleter(this));
        } catch (IOException e) {
            throw new MqttPersistenceException(e);
        }
    }

    @Override
    public void close() {
        // every write is complete when its call returns; nothing is held open
    }
}
