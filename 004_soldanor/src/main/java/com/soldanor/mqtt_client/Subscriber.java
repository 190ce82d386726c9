package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.persistence.NamedThreadFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * A slow consumer: subscribes to a topic at QoS 1, pauses at random on each message and ends after
 * a number of messages. Usage: {@code Subscriber broker-uri topic count max-pause-millis}.
 */
public class Subscriber {

    public static void main(String[] args) throws Exception {
        RandomBackoff pause = new RandomBackoff(Long.parseLong(args[3]));
        CountDownLatch latch = new CountDownLatch(Integer.parseInt(args[2]));
        Client client = new Client(new BrokerAddress(args[0]), new ConnectOptionsBuilder().build(), pause,
                Executors.newCachedThreadPool(new NamedThreadFactory("", true)));
        client.requestPublish(0, new SubscribeOnConnect(new Subscriber(), args[1], QoS.AT_LEAST_ONCE, pause, latch),
                "sub-" + System.nanoTime() + "-");
        latch.await();
        client.close();
    }
}
