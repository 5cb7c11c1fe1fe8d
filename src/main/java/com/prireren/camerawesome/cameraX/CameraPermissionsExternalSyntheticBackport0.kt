/*
 * Releases an arbitrary resource by checking its runtime type and calling the matching close,
 * recycle, release or executor-shutdown method. Anything else is rejected with an exception.
 */
package com.prireren.camerawesome.cameraX

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever

import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

 object CameraPermissionsExternalSyntheticBackport0{
     @JvmStatic
     @Throws(Exception::class)
     fun releaseResource(resource: Any?) {
       // The first matching branch wins, so a value that fits several types is handled by the
       // earliest one.
       if (resource is AutoCloseable) {
         resource.close()
         return
       }
       if (resource is ExecutorService) {
         shutdownExecutor(resource)
         return
       }
       if (resource is TypedArray) {
         resource.recycle()
         return
       }
       if (resource is MediaMetadataRetriever) {
         resource.release()
         return
       }
       if (resource is MediaDrm) {
         resource.release()
         return
       }
       // Null and every unmatched type end up here.
       rejectUnsupported(resource)
     }

     @JvmStatic
     fun rejectUnsupported(resource: Any?) {
       throw IllegalArgumentException()
     }

     @JvmStatic
     fun shutdownExecutor(es: ExecutorService) {
       // The shared common pool is never shut down by this helper.
       if (es === ForkJoinPool.commonPool()) {
         return
       }
       if (es.isTerminated) {
         return
       }
       es.shutdown()
       var interrupted = false
       while (true) {
         try {
           // Blocks in one-day waits until the executor terminates; a false result just loops
           // again.
           if (!es.awaitTermination(1, TimeUnit.DAYS)) {
             // retry blocking wait
           } else {
             break
           }
         } catch (e: InterruptedException) {
           // Only the first interrupt forces shutdownNow; later ones are ignored and the wait
           // continues.
           if (!interrupted) {
             // call shutdownNow() once
             es.shutdownNow()
             interrupted = true
           }
         }
       }
       // Restores the interrupt flag that the catch cleared, so callers can still see it.
       if (interrupted) {
         Thread.currentThread().interrupt()
       }
     }
   }
