/*
 * Exercises the two background services: MiIntentService, which starts the service class, and
 * service, whose loop reads servi.txt and vel.txt and drives the camera flash. The tests steer
 * that loop only by rewriting the files. Because the loop runs on its own thread, assertions poll
 * with waitFor instead of checking once, and the private camera field is read by reflection. The
 * @After method writes "nolamp" so that a loop left running stops before the next test.
 */
package com.belvivio.followgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void write(String name, String text) throws Exception {
        try (OutputStreamWriter out = new OutputStreamWriter(app.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.write(text);
        }
    }

    /** Waits up to five seconds for the background loop to bring the condition about. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms; the extra check after the deadline counts a condition that came true
        // during the last sleep.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * The loop sets the camera field asynchronously, so this waits until it is non-null before
     * returning it.
     */
    private static Camera cameraOf(service torch) throws InterruptedException {
        assertTrue(waitFor(() -> ReflectionHelpers.getField(torch, "camera") != null));
        return ReflectionHelpers.getField(torch, "camera");
    }

    private static String flashMode(Camera camera) {
        return camera.getParameters().getFlashMode();
    }

    /**
     * Counts this process's descriptors open on the two state files, read from /proc/self/fd, to
     * check that the loop closes what it reads.
     */
    private static int openStateFiles() throws IOException {
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // The canonical path resolves each descriptor link to the file it has open.
            String path = fd.getCanonicalPath();
            open += path.endsWith("/servi.txt") || path.endsWith("/vel.txt") ? 1 : 0;
        }
        return open;
    }

    /** Stops the torch loop of a test that left it running. */
    @After
    public void turnLampOff() throws Exception {
        write("servi.txt", "nolamp");
    }

    @Test
    public void intentServiceStartsTorchServiceOnFirstPass() throws Exception {
        Robolectric.buildService(MiIntentService.class, new Intent(app, MiIntentService.class))
                .create().startCommand(0, 1);

        // peekNextStartedService leaves the entry queued, so the next line can still take it.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedService() != null));
        assertEquals(service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void torchStaysOnAtLevelZeroAndBlinksAtLevelFive() throws Exception {
        write("servi.txt", "silamp");
        write("vel.txt", "0");
        Camera camera = cameraOf(Robolectric.buildService(service.class).create().get());

        assertTrue(waitFor(() -> "torch".equals(flashMode(camera))));
        // Twenty samples over about 100 ms show that level 0 keeps the flash in torch mode without
        // blinking.
        for (int sample = 0; sample < 20; sample++) {
            Thread.sleep(5);
            assertEquals("torch", flashMode(camera));
        }
        // At most one open file is allowed, since the loop may be mid-read.
        assertTrue(openStateFiles() <= 1);

        write("vel.txt", "5");
        Set<String> modes = new HashSet<>();
        // add is true only for a new mode, so this holds once a second distinct mode has been
        // seen, meaning the flash switches at level 5.
        assertTrue(waitFor(() -> modes.add(flashMode(camera)) && modes.size() == 2));
    }

    @Test
    public void nolampTurnsTorchOffReleasesCameraAndStopsService() throws Exception {
        write("servi.txt", "silamp");
        write("vel.txt", "0");
        service torch = Robolectric.buildService(service.class).create().get();
        Camera camera = cameraOf(torch);
        assertTrue(waitFor(() -> "torch".equals(flashMode(camera))));

        write("servi.txt", "nolamp");
        // "nolamp" must lead to a released camera, flash "off" and stopSelf.
        assertTrue(waitFor(() -> shadowOf(camera).isReleased()));
        assertEquals("off", flashMode(camera));
        assertTrue(shadowOf(torch).isStoppedBySelf());

        // After the stop, "silamp" must not reopen the camera; the 100 ms wait gives the loop time
        // to act if it were still running.
        write("servi.txt", "silamp");
        Thread.sleep(100);
        assertNull(ReflectionHelpers.getField(torch, "camera"));
    }

    @Test
    public void serviceStartedWhileLampIsOffStopsWithoutCrashing() throws Exception {
        write("servi.txt", "nolamp");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on the background thread would not fail the test, so the default
        // handler records them; it is restored before asserting so that later tests keep the old
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        service torch = Robolectric.buildService(service.class).create().get();

        boolean stopped = waitFor(() -> shadowOf(torch).isStoppedBySelf());
        // The extra 100 ms lets a crash that happens after the stop still be recorded.
        Thread.sleep(100);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertTrue(stopped);
        assertEquals(List.of(), crashes);
    }
}
