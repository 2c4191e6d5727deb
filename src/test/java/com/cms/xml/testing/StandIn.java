/*
 * One server per JVM serves files from a temporary directory, which is refilled from stubs/data at
 * every start. Tests change the served files with write and read the cumulative request counts
 * with hits. offline and online change Robolectric's connectivity shadows. waitFor and settle
 * alternate main-looper idling with real sleeps, so work on real threads can post results back.
 */
package com.cms.xml.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The stand-in server for tests, and the waiting that background work needs under a paused looper. */
public final class StandIn {
    /**
     * Static and shared by every test in the JVM, so hit counts carry over between tests.
     */
    private static StandInServer server;
    private static File data;

    private StandIn() {
    }

    /** Starts the server once per test JVM and gives every test a fresh copy of stubs/data. */
    public static synchronized File start() throws IOException {
        // Set before any test reads the clock, so days and weekdays follow Nepal time on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
        if (server == null) {
            data = Files.createTempDirectory("standin").toFile();
            server = new StandInServer(data);
            // Serves HTTP on ports 80 and 8145 and HTTPS on port 443 from the PKCS12 keystore. A
            // failure to start HTTPS is rethrown as an IOException.
            server.start(80, 8145);
            try {
                server.startHttps(443, new File("stubs/standin.p12"), "standin");
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        File source = new File("stubs/data");
        // Paths are relative to the working directory, so tests must run from the folder that
        // holds stubs. Files a test wrote that are not in stubs/data are left in place.
        for (File f : source.listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return data;
    }

    /** How many requests "host/path" has had since the server started. */
    public static int hits(String hostAndPath) {
        return server.hits(hostAndPath);
    }

    /** Replaces one data file of the running server. */
    public static void write(String name, String content) throws IOException {
        Files.write(new File(data, name).toPath(), content.getBytes("UTF-8"));
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network and marks both mobile and Wi-Fi as disconnected, so a check of
        // either type sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    public static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper until the condition holds, letting background threads work in between. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of 20 ms looper time plus a 20 ms sleep, about six seconds, before
        // failing.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets time pass on the main looper (posted delays run) and background work finish. */
    public static void settle(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        // Ten rounds of a 30 ms sleep followed by a looper idle give background threads about 300
        // ms to post their results.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
