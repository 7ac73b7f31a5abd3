/*
 * Test helper that copies the ad server's example data into a temp directory and launches the
 * server from its source file in a child JVM, on the port in the test.ads.port system property. It
 * records every line the server prints. The static block does this once per test JVM, when a
 * member is first used, and blocks until the port accepts connections. start() then only restores
 * the ads list. Tests take printed() before an action and pass it to reported() afterwards to
 * count only new reports.
 */
package comida.clock.wallpaper.heart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Runs the ad-service stand-in (stubs/adserver) as its README starts it, on the port that the
 * build hands the MakSekure stand-in, over a copy of its example data that a test may rewrite.
 */
final class AdService {
    /**
     * Temp copy of the example data handed to the server, so tests can rewrite files without
     * touching the checked-in ones.
     */
    static final Path DATA;
    /**
     * All server output, with stderr merged in. It is guarded by its own monitor because the
     * reader thread appends while tests read.
     */
    private static final List<String> LINES = new ArrayList<>();

    static {
        try {
            DATA = Files.createTempDirectory("ads");
            try (Stream<Path> files = Files.walk(Path.of("stubs/adserver/data"))) {
                for (Path from : (Iterable<Path>) files::iterator) {
                    // Mirrors each source path under DATA; for example,
                    // stubs/adserver/data/ads.tsv becomes DATA/ads.tsv.
                    Path to = DATA.resolve(Path.of("stubs/adserver/data").relativize(from).toString());
                    if (Files.isDirectory(from)) Files.createDirectories(to);
                    else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            String port = System.getProperty("test.ads.port");
            // Runs the server's .java file with the same Java installation as the tests, passing
            // the port and data directory.
            Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "stubs/adserver/AdServer.java", port, DATA.toString()).redirectErrorStream(true).start();
            // Kills the server when the test JVM exits, so it does not keep holding the port.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = out.readLine()) != null; ) {
                        synchronized (LINES) { LINES.add(line); }
                    }
                } catch (IOException ignored) {
                }
            });
            // A daemon thread, so a reader blocked on server output never keeps the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // The server counts as ready once a plain TCP connect succeeds. After 15 seconds
            // waitFor's assertion fails and class initialization fails with it.
            waitFor(() -> {
                try (Socket ignored = new Socket("127.0.0.1", Integer.parseInt(port))) {
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private AdService() {
    }

    /** Starts the stand-in, once, and restores its example list of apps. */
    static void start() throws IOException {
        // Only ads.tsv is restored; any other file a test changes stays changed.
        Files.copy(Path.of("stubs/adserver/data/ads.tsv"), DATA.resolve("ads.tsv"), StandardCopyOption.REPLACE_EXISTING);
    }

    /** How many lines the stand-in has printed so far, one a report. */
    static int printed() {
        synchronized (LINES) { return LINES.size(); }
    }

    /** How many reports that start with the given words it has printed since line {@code from}. */
    static int reported(int from, String start) {
        synchronized (LINES) {
            // from is an earlier printed() count. Matching is by prefix, so a trailing space in
            // start keeps one package from also matching a longer one.
            return (int) LINES.subList(from, LINES.size()).stream().filter(line -> line.startsWith(start)).count();
        }
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds, for at
     * most 15 seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // Polls every 20 ms. On the main thread it also moves the paused looper 20 ms, so posted
        // work and delayed tasks run while the test waits.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the successful condition left queued before the caller goes
        // on.
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle();
    }
}
