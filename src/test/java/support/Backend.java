package support;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.norrerex.apisdk.Norrerex;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.StringReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in and Debian's mosquitto on free loopback ports (once per JVM), points
 * the app's settings at them and waits on the main looper for asynchronous results.
 */
public final class Backend {

    public static BackendServer server;
    public static int mqttPort;
    private static Process broker;
    private static String seedText;

    private Backend() {
    }

    /**
     * A fresh server from the seed for each test class, the shared broker, and the SDK connected as
     * the given user.
     */
    public static Norrerex start(String userId) throws Exception {
        return start(userId, new String(Files.readAllBytes(new File("stubs/server-data/seed.json").toPath())));
    }

    /**
     * The same with a seed of the test's own.
     */
    public static Norrerex start(String userId, String seed) throws Exception {
        if (broker == null) {
            mqttPort = freePort();
            File config = File.createTempFile("mosquitto", ".conf");
            Files.writeString(config.toPath(), "listener " + mqttPort + " 127.0.0.1\nallow_anonymous true\n");
            broker = new ProcessBuilder("mosquitto", "-c", config.getPath()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            long end = System.currentTimeMillis() + 10000;
            while (!canConnect(mqttPort)) {
                if (System.currentTimeMillis() > end) throw new IOException("mosquitto did not start");
                Thread.sleep(50);
            }
        }
        if (server != null) server.stop();
        seedText = seed;
        server = BackendServer.start(0, new StringReader(seed));
        Norrerex.shutdown();
        // The call SDK's singletons hold the previous test's application.
        java.lang.reflect.Field callManager = app.call.CallManager.class.getDeclaredField("instance");
        callManager.setAccessible(true);
        callManager.set(null, null);
        app.call.pip.RxEventBus.instance = null;
        // Robolectric's wall clock starts in 1970; the labels compare against the real date.
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        Context context = RuntimeEnvironment.getApplication();
        Bundle settings = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        settings.putString("com.norrerex.API_URL", "http://127.0.0.1:" + server.getPort() + "/api/");
        settings.putString("com.norrerex.MQTT_URL", "tcp://127.0.0.1:" + mqttPort);
        settings.putString("com.norrerex.USER_ID", userId);
        // Connected, and the connect already told to the handlers, so a test's own handlers start
        // after it.
        boolean[] connected = new boolean[1];
        com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler probe = () -> connected[0] = true;
        Norrerex.addConnectionHandler(probe);
        Norrerex norrerex = Norrerex.initialize(context);
        await(() -> connected[0]);
        Norrerex.removeConnectionHandler(probe);
        return norrerex;
    }

    /**
     * The server back on its port, from its seed, after a test stopped it.
     */
    public static void restart() throws IOException {
        server = BackendServer.start(server.getPort(), new StringReader(seedText));
    }

    /**
     * Runs the main looper until the condition holds, at most ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            runMainLooper();
            Thread.sleep(20);
        }
        runMainLooper();
    }

    /**
     * Runs what is due on the main looper, a bounded number of tasks: the call timer posts itself
     * again at once while a call is connected.
     */
    public static void runMainLooper() {
        ShadowPausedLooper looper = (ShadowPausedLooper) org.robolectric.shadow.api.Shadow.extract(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean canConnect(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
