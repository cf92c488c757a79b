/*
 * updata turns the stored server address into the broker URI. init(1) then connects with a fresh
 * random client id and subscribes to "app/" plus that id. Both keep their state in statics; init
 * is synchronized but updata and isConnected are not, so those fields are also read outside that
 * lock. Incoming messages are only logged.
 */
package com.lansatro.camera.mqtt;

import com.lansaTro.camera.activity.CameraApplication;
import com.lansaTro.camera.utils.Utils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The app's MQTT session with the server chosen in SelectIpActivity (broker port 1883 unless the
 * stored address gives one as host:port). The app subscribes to its own topic, the srctopic of
 * its requests (mqtt/bean): replies and alarm pushes (PushAlarmData) come back there.
 * Nothing here throws; failures are logged.
 */
public class Mqtt {
    private static final String TAG = "Mqtt";
    private static final int PORT = 1883;

    /** The link point init(1) connects to: the broker URI of the chosen server, or null. */
    private static volatile String linkPoint;
    private static MqttClient client;

    /** Refreshes the link point from the server address CameraApplication holds now. */
    public static void updata() {
        try {
            String ip = CameraApplication.instance.getServerIp(CameraApplication.instance);
            if (ip == null || ip.trim().length() == 0) {
                linkPoint = null;
            } else {
                ip = ip.trim();
                linkPoint = "tcp://" + (ip.contains(":") ? ip : ip + ":" + PORT);
            }
            Utils.log(2, TAG, "link point: " + linkPoint);
        } catch (Throwable e) {
            Utils.log(4, TAG, "updata: " + e);
        }
    }

    /** type 1: connect to the link point (unless connected) and subscribe to the app's topic. */
    public static synchronized void init(int type) {
        try {
            if (type != 1) {
                Utils.log(3, TAG, "init: unknown type " + type);
                return;
            }
            // A live session is kept, so a new address takes effect only after the connection is
            // gone.
            if (isConnected()) {
                return;
            }
            // The link point is computed once and then reused; a changed address needs an explicit
            // updata.
            if (linkPoint == null) {
                updata();
            }
            if (linkPoint == null) {
                Utils.log(3, TAG, "init: no server address");
                return;
            }
            // A previous, disconnected client is closed before it is replaced.
            if (client != null) {
                client.close();
                client = null;
            }
            // A new id on every call, so the subscribed topic changes with each connection.
            String clientId = MqttClient.generateClientId();
            MqttClient c = new MqttClient(linkPoint, clientId, new MemoryPersistence());
            c.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Utils.log(3, TAG, "connection lost: " + cause);
                }

                @Override
                public void messageArrived(String t, MqttMessage message) {
                    Utils.log(2, TAG, "message on " + t + ": " + new String(message.getPayload()));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscription across connections, which is
            // why the topic is subscribed after every connect.
            options.setCleanSession(true);
            options.setConnectionTimeout(10);
            // Assigned before connect so that the catch below can close it if connect or subscribe
            // throws.
            client = c;
            c.connect(options);
            String topic = "app/" + clientId;
            // QoS 1: messages on this topic are delivered at least once.
            c.subscribe(topic, 1);
            Utils.log(2, TAG, "connected to " + linkPoint + ", subscribed to " + topic);
        } catch (Throwable e) {
            Utils.log(4, TAG, "init: " + e);
            try {
                if (client != null) {
                    if (client.isConnected()) {
                        // Waits at most 1000 ms for the disconnect before closing.
                        client.disconnectForcibly(1000);
                    }
                    client.close();
                }
            } catch (Throwable ignored) {
            }
            client = null;
        }
    }

    public static boolean isConnected() {
        // Read once into a local, so a concurrent init that sets client to null cannot cause a
        // null dereference between the two checks.
        MqttClient c = client;
        return c != null && c.isConnected();
    }
}
