/*
 * A JUnit RunListener that runs stubserver.Servers from target/classes in a separate JVM, using
 * the same java binary as the test run. It blocks the start of the run until the server prints a
 * line containing "ready", and destroys the process when the run finishes. Output before "ready"
 * is echoed directly; after that, a daemon thread keeps draining it so the child never blocks on a
 * full pipe.
 */
package com.elnezo.passenger;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts the stand-in servers (stubserver.Servers, stubs/server) in a JVM of their own before the
 * tests run, and stops them after.
 */
public class StubServers extends RunListener {
    private Process server;

    @Override
    public void testRunStarted(Description description) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Merging stderr into stdout lets the one reader below see every line, including startup
        // errors.
        server = new ProcessBuilder(java, "-cp", "target/classes", "stubserver.Servers").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("ready")) {
            System.out.println(line);
        }
        // A null line means the process closed its output before it ever printed "ready".
        if (line == null) {
            throw new IOException("the stand-in servers did not start");
        }
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        // As a daemon thread, the drain cannot keep the test JVM alive after the run ends.
        drain.setDaemon(true);
        drain.start();
    }

    @Override
    public void testRunFinished(Result result) {
        server.destroy();
    }
}
