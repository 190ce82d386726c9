package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.SslEngineProvider;
import com.soldanor.mqtt_client.packet.Message;

import java.util.EnumMap;

/**
 * Builder for {@link ConnectOptions} is a class for generating customized
 * connect parameters in order to create an instance of {@link ConnectOptions}.
 * 
 * @see ConnectOptions
 */
public final class ConnectOptionsBuilder {

    private EnumMap<ConnectOption, Object> options = new EnumMap<>(ConnectOption.class);

    /**
     * Creates a builder starting from the given options, or from the default
     * value of each option if {@code null}.
     * 
     * @param options default values for individual options
     */
    public ConnectOptionsBuilder(ConnectOptions options) {
        if (options != null) {
            this.options = new EnumMap<>(ConnectOptions.getOptions(options));
        } else {
            for (ConnectOption key : ConnectOption.values()) {
                this.options.put(key, key.getDefaultValue());
            }
        }
    }

    /**
     * Creates a builder starting from the default options.
     */
    public ConnectOptionsBuilder() {
        this(null);
    }

    /**
     * Sets the {@code ProtocolLevel} option to the specified value.
     * 
     * @param value the protocol level
     * 
     * @return this builder
     */
    public ConnectOptionsBuilder setProtocolLevel(int value) {
        this.options.put(ConnectOption.PROTOCOL_LEVEL, value);
        return this;
    }

    /**
     * Sets the {@code Username} option to the specified value.
     * 
     * @param value the value; a {@code null} setting is ignored
     * 
     * @return this builder
     */
    public ConnectOptionsBuilder setUsername(String value) {
        if (value != null) {
            this.options.put(ConnectOption.USERNAME, value);
        }
        return this;
    }

    /**
     * Sets the {@code Password} option to the specified value.
     * 
     * @param value the value; a {@code null} setting is ignored
     * 
     * @return this builder
     */
    public ConnectOptionsBuilder setPassword(String value) {
        if (value != null) {
            this.options.put(ConnectOption.PASSWORD, value);
        }
        return this;
    }

    /**
     * Sets the {@code WillMessage} option to the specified value.
     * 
     * @param value the value; a {@code null} setting is ignored
     * 
     * @return this builder
     */
    public ConnectOptionsBuilder setWillMessage(Message value) {
        if (value != null) {
            this.options.put(ConnectOption.WILL_MESSAGE, value);
        }
        return this;
    }

    /**
     * Sets the {@code CleanSession} option to the specified value.
     * 
     * @param value the clean session flag
     * 
     * @return this builder
     */
    public ConnectOptionsBuilder setCleanSession(boolean value) {
        this.options.put(ConnectOption.CLEAN_SESSION, value);
        return this;
    }

    /**
     * Sets the {@code KeepAlive} option to the specified value.
     * 
     * @param value the keep-alive value
     * 
     * @return this builder
     */
    public ConnectOptionsBuilder setKeepAlive(int value) {
        this.options.put(ConnectOption.KEEP_ALIVE, value);
        return this;
    }

    /**
     * Sets the {@code ConnectionTimeout} option to the specified value.
     * 
     * @param value the connection timeout value
     * 
     * @return this builder
     */
    public ConnectOptionsBuilder setConnectionTimeout(int value) {
        this.options.put(ConnectOption.CONNECTION_TIMEOUT, value);
        return this;
    }

    /**
     * Sets the {@code SecurityContext} option to the specified value.
     * 
     * @param value a {@link SslEngineProvider} instance for setting up a
     *              secure connection; a {@code null} setting is ignored
     * 
     * @return this builder
     */
    public ConnectOptionsBuilder setSecurityContext(SslEngineProvider value) {
        if (value != null) {
            this.options.put(ConnectOption.SECURITY_CONTEXT, value);
        }
        return this;
    }

    /**
     * Returns a new {@code ConnectOptions} instance configured with the
     * options settled with this builder.
     * 
     * @return a new {@code ConnectOptions} instance
     */
    public ConnectOptions build() {
        return new ConnectOptions(new EnumMap<>(this.options));
    }
}
