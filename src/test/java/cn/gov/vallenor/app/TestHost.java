/*
 * Shared helpers that play the host and the servers around the app. waitFor and tap pump the main
 * looper. bindMqttService, connect and login prepare MessageManager against a local MQTT broker,
 * and backend starts an HTTPS MockWebServer. Server is a second MQTT client that reads what the
 * app publishes under vcs/reg/ and publishes to vcs/<token>; tests create it before connect and
 * close it when done.
 */
package cn.gov.vallenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.gov.vallenor.app.base.BaseApplication;
import cn.gov.vallenor.app.bean.UserInfoBean;

import com.google.gson.Gson;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.impl.MqttConnectActionImpl;
import com.pellalio.vcs.util.MessageManager;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockWebServer;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the host and the servers do around the app in the tests. */
public final class TestHost {

    public static final String BROKER = "127.0.0.1";
    public static final int PORT = 1883;

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is tested before the deadline, so one that is already true returns without
        // idling. Otherwise each round idles the main looper so callbacks posted there by MQTT or
        // HTTP threads can run, then sleeps 10 ms so those threads can make progress.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the screen at the view's centre, where a control's word lies, as a user does. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a view at (100, 200) in the window that is 80 by 40 gets tapped at (140,
        // 220).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatching through the root view lets hit-testing choose the target as a real touch
            // would, which performClick skips; both events use time 0.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // A click fired on ACTION_UP is posted to the main looper, so idling is what runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part of binding paho's MqttService, which Robolectric does not start by itself. */
    public static void bindMqttService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs onCreate; the registered binder is what the
        // app's bindService then receives.
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
    }

    /** Connects MessageManager with the token and waits until it has subscribed. */
    public static void connect(String token) {
        bindMqttService();
        // A one-element array, because the anonymous class can only capture effectively final
        // locals.
        boolean[] connected = {false};
        MessageManager.getInstance().initMqtt(BROKER, PORT, token, "s1", new MqttConnectActionImpl() {
            @Override
            public void onSuccess() {
                connected[0] = true;
            }

            @Override
            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> connected[0]);
    }

    /** Logs in as the host would: the user on the application and on MessageManager. */
    public static void login(String id, String name) {
        // Gson's fromJson reads leniently, so the single-quoted JSON is accepted.
        String json = "{'data':{'account':{'id':'" + id + "','name':'" + name + "','nickname':'" + name + "','room':{'sdk_no':'7'}}}}";
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUserInfoBean(new Gson().fromJson(json, UserInfoBean.class));
        MessageManager.getInstance().setUserInfo(id, name, name, "");
    }

    /** The backend, at https://chat.example:9000 (the hosts file and trust store are in the pom). */
    public static MockWebServer backend() throws Exception {
        // Only key managers are set, so the server presents the store's certificate and keeps
        // default trust.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/backend.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        // Bound to a fixed port, so only one backend can run at a time; callers shut it down.
        server.start(InetAddress.getByName("127.0.0.1"), 9000);
        return server;
    }

    /** The VCS registration server on the broker: reads what the app publishes, publishes to it. */
    public static class Server implements AutoCloseable {
        private final MqttClient client;
        private final LinkedBlockingQueue<Packet> received = new LinkedBlockingQueue<>();

        public Server() throws Exception {
            // A random client id, because a broker drops an existing session when another client
            // connects with the same id.
            client = new MqttClient("tcp://" + BROKER + ":" + PORT, "server-" + UUID.randomUUID(), new MemoryPersistence());
            client.connect();
            // # matches every topic below vcs/reg/. The callback runs on paho's thread, hence the
            // thread-safe queue.
            client.subscribe("vcs/reg/#", (topic, message) -> received.add(Packet.parse(message.getPayload())));
        }

        public void send(String token, Packet packet) throws Exception {
            send(token, packet.toBytesArray());
        }

        public void send(String token, byte[] payload) throws Exception {
            // QoS 0 and not retained: only a client subscribed at that moment receives it, at most
            // once.
            client.publish("vcs/" + token, payload, 0, false);
        }

        /** The next packet that the app published. */
        public Packet next() {
            // Waits up to waitFor's 10 seconds, then takes the oldest packet.
            waitFor(() -> !received.isEmpty());
            return received.poll();
        }

        @Override
        public void close() throws Exception {
            // Disconnect comes first, because paho refuses to close a connected client.
            client.disconnect();
            client.close();
        }
    }
}
