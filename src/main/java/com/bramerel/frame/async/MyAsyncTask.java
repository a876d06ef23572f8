/*
 * Runs doInBackground once per instance on a small shared pool and returns the outcome on the
 * thread of one static InternalHandler. execute moves status from PENDING to RUNNING, calls
 * onPreExecute on the caller's thread, stores the arguments in the WorkerCallable and submits the
 * FutureTask. When the future completes, its done override posts message code 1 with the result or
 * code 3 on cancellation, and handleMessage then calls finish (onPostExecute, then FINISHED) or
 * onCancelled.
 */
package com.bramerel.frame.async;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single-use background task: execute runs doInBackground on a shared pool and delivers results
 * through one static handler.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {
    public class WorkerCallable extends WorkerBase {

        @Override
        public Object call() {
            // This runs on a reused pool thread, so the priority value 10 (lower than the default
            // 0) stays on that thread for whatever it runs next.
            Process.setThreadPriority(10);
            return doInBackground((Params[]) params);
        }
    }

    public static abstract class WorkerBase implements Callable {

        public Object[] params;


        private WorkerBase() {
        }

    }

    public static class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread t = new Thread(runnable, (new StringBuilder()).append("MyAsyncTask #").append(threadNumber.getAndIncrement()).toString());
            return t;
        }


    }

    public static enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    public static class TaskResult {

        public final Object data[];
        public final MyAsyncTask task;

        public TaskResult(MyAsyncTask mytask, Object... adata) {

            task = mytask;
            data = adata;

        }

    }

    public static class InternalHandler extends Handler {

        private InternalHandler() {
        }

        // Message codes: 1 = result, 2 = progress, 3 = cancelled
        @Override
        public void handleMessage(Message message) {

            TaskResult taskresult = (TaskResult) message.obj;

            switch (message.what) {

                default:
                    return;

                case 1:
                    // Only data[0] is read; for a result message data is a one-element array
                    // holding the value that done obtained from get.
                    MyAsyncTask.finishTask(taskresult.task, taskresult.data[0]);
                    break;

                case 2:
                    taskresult.task.onProgressUpdate(taskresult.data);
                    break;

                case 3:
                    taskresult.task.onCancelled();
                    break;

            }

        }

    }

    private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);
    private static final ThreadFactory threadFactory = new NamedThreadFactory();
    /**
     * There is one core thread, and later tasks wait in the 10-slot queue; extra threads, up to
     * 10, start only once that queue is full. With 1 task running and 10 queued, the 12th
     * submission starts a second thread; with 10 busy and 10 waiting, the next execute gets
     * RejectedExecutionException from the default policy. Idle extra threads end after 10 seconds.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 10, 10L, TimeUnit.SECONDS, workQueue, threadFactory);
    /**
     * This is built during class initialization with the no-argument Handler constructor, so it is
     * tied to the Looper of the thread that first initializes MyAsyncTask.
     */
    private static final InternalHandler handler = new InternalHandler();

    public static void finishTask(MyAsyncTask mytask, Object obj) {

        mytask.finish(obj);

    }

    public static InternalHandler getHandler() {

        return handler;

    }

    public abstract Result doInBackground(Params... aobj);

    public void onCancelled() {

    }

    public void onPostExecute(Result obj) {

    }

    public void onPreExecute() {

    }

    public void onProgressUpdate(Progress... aobj) {

    }

    private volatile Status status = Status.PENDING;
    private final WorkerBase worker = new WorkerCallable();

    /**
     * Each instance owns one worker and one FutureTask, and a FutureTask runs at most once, which
     * matches the single-use check in execute.
     */
    private final FutureTask future = new FutureTask(worker) {

        @Override
        public void done() {

            Object obj = null;

            try {

                obj = get();

            } catch (InterruptedException interruptedexception) {

                Log.w("AsyncTask", interruptedexception);

            } catch (ExecutionException executionexception) {

                // Thrown from done, this escapes the future's run on the pool thread; no code-1
                // message is posted, so onPostExecute never runs.
                throw new RuntimeException("ExecutionException RuntimeException - An error occured while executing doInBackground()", executionexception.getCause());

            } catch (CancellationException cancellationexception) {

                // Returns before the result message, so onPostExecute is not called and status is
                // not set to FINISHED.
                getHandler().obtainMessage(3, new TaskResult(MyAsyncTask.this, null)).sendToTarget();
                return;

            } catch (Throwable throwable) {

                new RuntimeException("Throwable RuntimeException - An error occured while executing doInBackground()", throwable);

            }

            // This is also reached with obj still null after an InterruptedException, so
            // onPostExecute then receives null.
            getHandler().obtainMessage(1, new TaskResult(MyAsyncTask.this, obj)).sendToTarget();

        }


    };

    private void finish(Object obj) {

        onPostExecute((Result) obj);
        // Status changes only after onPostExecute returns.
        status = Status.FINISHED;

    }

    public final boolean cancel(boolean flag) {

        // If the task has not started, done sees CancellationException and posts code 3; if it has
        // already completed, this returns false and the result is still delivered.
        return future.cancel(flag);

    }

    public final MyAsyncTask<Params, Progress, Result> execute(Params... aobj) {

        if (status != Status.PENDING) {
            switch (status) {

                case RUNNING:
                    throw new IllegalStateException("throw IllegalStateException -  the task is already running.");

                case FINISHED:
                    throw new IllegalStateException("throw IllegalStateException -  the task has already been executed (a task can be executed only once)");

                default:
                    break;

            }
        }
        // Status is set before onPreExecute, so a second execute from inside it throws instead of
        // submitting twice.
        status = Status.RUNNING;
        onPreExecute();
        // This is assigned before submission, and the hand-off to the executor makes it visible to
        // call on the pool thread.
        worker.params = aobj;
        executor.execute(future);
        return this;

    }

    public final Status getStatus() {

        return status;

    }
}
