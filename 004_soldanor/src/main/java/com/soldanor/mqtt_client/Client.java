package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.client.ErrorType;
import com.soldanor.mqtt_client.internal.async.AsyncRunner;
import com.soldanor.mqtt_client.internal.async.PipelineStep;
import com.soldanor.mqtt_client.internal.async.ThrowingConsumer;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.persistence.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens connections to a broker; a connection lost (not closed on request) is opened again after a
 * {@link RandomBackoff} pause. Usage: {@code Client broker-uri count [topic]}. Without a topic it opens
 * count connections at once, prints the time until all are acknowledged, then publishes the lines of
 * the standard input (see {@link ReaderThread}); with a topic each connection subscribes to it and
 * prints the messages until the input ends.
 */
public class Client {

    final BrokerAddress broker;
    final ConnectOptions options;
    final RandomBackoff backoff;
    final ExecutorService executor;
    final List<MqttClient> connections = new CopyOnWriteArrayList<MqttClient>();
    final CountDownLatch done = new CountDownLatch(1);

    Client(BrokerAddress broker, ConnectOptions options, RandomBackoff backoff, ExecutorService executor) {
        this.broker = broker;
        this.options = options;
        this.backoff = backoff;
        this.executor = executor;
    }

    /** Opens connection number index, client id label + index, reporting to the callback. */
    void requestPublish(int index, PacketCallback callback, String label) {
        MqttClient connection = new MqttClient(broker, label + index);
        connections.add(connection);
        connection.handleConnectAck(new ForwardingPacketListener(this, callback, connection));
        connection.handleFrame(options);
    }

    /** Opens a lost connection again after a random pause. */
    void reconnect(final MqttClient connection, ConnectionStatus status) {
        if (status.getStatus() != ErrorType.NONE) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    backoff.backoff();
                    connection.reset();
                }
            });
        }
    }

    void close() {
        for (MqttClient connection : connections) {
            connection.connect();
        }
        done.countDown();
    }

    public static void main(String[] args) throws Exception {
        final int count = Integer.parseInt(args[1]);
        ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("", true));
        final Client client = new Client(new BrokerAddress(args[0]), new ConnectOptionsBuilder().build(), new RandomBackoff(1000), executor);
        String label = Long.toHexString(System.nanoTime()) + "-";
        if (args.length < 3) {
            PipelineStep<Long> run = AsyncRunner.timeTask(executor, new LatchedParallelTask(client, count, executor, label));
            run.then(new ErrorPrinter(client));
            run.then(new ThrowingConsumer<Long>() {
                @Override
                public void accept(Long millis) {
                    System.out.println(count + " connections acknowledged in " + millis + " ms");
                    client.done.countDown();
                }
            });
            // then the reader threads run until the input ends
            client.done.await();
            return;
        }
        for (int i = 0; i < count; i++) {
            client.requestPublish(i, new SubscribeOnConnectListener(client, args[2], QoS.AT_LEAST_ONCE), label);
        }
        while (System.in.read() != -1) {
        }
        client.close();
    }
}
