/*
 * Checks CameraPermissionsExternalSyntheticBackport0.releaseResource on three kinds of input. An
 * AutoCloseable is closed, an ExecutorService is shut down and waited on, and null or any other
 * object throws IllegalArgumentException.
 */
package com.prireren.camerawesome.cameraX;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class CameraPermissionsExternalSyntheticBackport0Test {
    @Test
    public void releaseResourceClosesShutsDownOrRejects() throws Exception {
        AtomicBoolean closed = new AtomicBoolean();
        CameraPermissionsExternalSyntheticBackport0.releaseResource((AutoCloseable) () -> closed.set(true));
        assertTrue(closed.get());

        ExecutorService executor = Executors.newSingleThreadExecutor();
        AtomicBoolean ran = new AtomicBoolean();
        executor.submit(() -> {
            Thread.sleep(200);
            ran.set(true);
            return null;
        });
        CameraPermissionsExternalSyntheticBackport0.releaseResource(executor);
        // The task sleeps 200 ms, yet right after the call the executor is terminated and the task
        // has finished. releaseResource therefore waits for running work instead of cancelling it.
        assertTrue(executor.isTerminated() && ran.get());

        assertThrows(IllegalArgumentException.class, () -> CameraPermissionsExternalSyntheticBackport0.releaseResource(null));
        assertThrows(IllegalArgumentException.class, () -> CameraPermissionsExternalSyntheticBackport0.releaseResource("text"));
    }
}
