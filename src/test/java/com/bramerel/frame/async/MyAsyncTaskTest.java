/*
 * Runs one MyAsyncTask and checks where its two halves run. doInBackground records its thread and
 * returns a string built from the parameter. onPostExecute records the result and its own thread.
 * The test then checks that the result arrived on the main looper's thread, that the work ran on a
 * different thread, and that the task ended in FINISHED.
 */
package com.bramerel.frame.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A task works off the main thread and hands its result to onPostExecute on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class MyAsyncTaskTest {

    @Test
    public void resultIsDeliveredOnTheMainThread() throws Exception {
        Thread mainThread = Looper.getMainLooper().getThread();
        List<Object> seen = new ArrayList<>();
        // One-slot array so the anonymous task can record the worker thread.
        Thread[] worker = new Thread[1];
        MyAsyncTask<Integer, Void, String> task = new MyAsyncTask<Integer, Void, String>() {
            @Override
            public String doInBackground(Integer... params) {
                worker[0] = Thread.currentThread();
                return "saved " + params[0];
            }

            @Override
            public void onPostExecute(String result) {
                seen.add(result);
                seen.add(Thread.currentThread());
            }
        };

        task.execute(7);
        // Polls for up to 200 × 10 ms: the work runs on a real thread, but its result is only
        // posted to the paused main looper, so each round idles it until onPostExecute has filled
        // seen.
        for (int i = 0; i < 200 && seen.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("saved 7", seen.get(0));
        assertSame(mainThread, seen.get(1));
        // A different thread object shows doInBackground did not run on the main thread.
        assertNotSame(mainThread, worker[0]);
        assertEquals(MyAsyncTask.Status.FINISHED, task.getStatus());
    }
}
