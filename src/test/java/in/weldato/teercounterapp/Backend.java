/*
 * Static entry points to a server class loaded by the system class loader. start, stop, otpOf and
 * deviceIdOf go through call(), which invokes that class by reflection. post sends a raw HTTP form
 * as any client would. await drives the main looper while background threads finish.
 */
package in.weldato.teercounterapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * The stand-in server, run once for the whole test JVM: it is loaded by the system class loader,
 * outside Robolectric's sandbox, so every test class talks to the same server and its state.
 */
public final class Backend {

    /**
     * Looks up a static method by name with as many String parameters as there are args. The class
     * is loaded through the system loader so every sandboxed test class reaches one copy. Any
     * reflection failure, including an exception thrown inside the server method, becomes an
     * AssertionError that fails the test.
     */
    private static Object call(String name, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            return Class.forName("backend.StubServer", true, ClassLoader.getSystemClassLoader())
                    .getMethod(name, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void start() {
        call("start");
    }

    public static void stop() {
        call("stop");
    }

    public static String otpOf(String mobile) {
        // The server's return value is cast to String; the cast fails if it is anything else.
        return (String) call("otpOf", mobile);
    }

    public static String deviceIdOf(String userId) {
        return (String) call("deviceIdOf", userId);
    }

    /** POSTs a form to the server as a client other than the app would, and returns the answer. */
    public static String post(String url, String form) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as the body.
        request.setDoOutput(true);
        try (OutputStream out = request.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For an HTTP error status, getInputStream throws IOException instead of returning the
        // body.
        try (InputStream in = request.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until done holds, while Volley's threads talk to the server. */
    public static void await(BooleanSupplier done) {
        // Wall-clock deadline of 15 s. Each round checks done first, then runs due main-looper
        // tasks so posted callbacks are delivered, then sleeps 10 ms so background threads can
        // progress.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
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
}
