/*
 * Runs doInBackground2 on a thread pool, by default one task at a time through a shared serial
 * executor, and reports back on a static InternalHandler. executeOnExecutor moves status to
 * RUNNING, calls onPreExecute, stores the arguments and submits the FutureTask. The worker posts
 * its own result as message code 1 and sets the cancelled flag, so the future's done posts only
 * when the worker never ran. The handler then calls finish, which picks onCancelledResult or
 * onPostExecute from taskInvoked and sets FINISHED.
 */
package com.bramerel.frame.async;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MyAsyncTask2
{
    public class WorkerCallable extends WorkerBase
    {
        @Override
        public Object call()
        {
            // This is set before the work starts, so done (through postResultIfNotCancelled) skips
            // its post whenever call ran. For example, after cancel(true) mid-run, if
            // doInBackground2 still returns, its result is posted below; done then catches
            // CancellationException but posts nothing because this flag is true.
            getCancelled( MyAsyncTask2.this ).set( true );
            Process.setThreadPriority( 10 );
            return postResultFromWorker( MyAsyncTask2.this, doInBackground2( params ) );
        }
    }

    public static abstract class WorkerBase implements Callable
    {
        public Object[] params;

        private WorkerBase()
        {

        }
    }

    // Runs the queued tasks one after another on THREAD_POOL_EXECUTOR
    public static class SerialExecutor
            implements Executor
    {
        public Runnable active;
        public final ArrayDeque tasks = new ArrayDeque();

        public synchronized void scheduleNext()
        {
            // poll gives null when the deque is empty, leaving active null so the next execute
            // restarts the chain.
            active = ( Runnable ) tasks.poll();
            if ( active != null )
            {
                MyAsyncTask2.THREAD_POOL_EXECUTOR.execute( active );
            }
        }

        @Override
        public synchronized void execute( final Runnable command )
        {
            tasks.offer( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        command.run();
                    }
                    finally
                    {
                        // Because this is in finally, a task that throws still hands the turn to
                        // the next queued task.
                        scheduleNext();
                    }
                }
            } );
            // A task starts here only when none is active; otherwise the new wrapper waits for the
            // running one's finally to call scheduleNext.
            if ( active == null )
            {
                scheduleNext();
            }
        }

        private SerialExecutor()
        {
        }
    }

    public static enum Status
    {
        PENDING,
        RUNNING,
        FINISHED
    }

    public static class InternalHandler extends Handler
    {

        // Message codes: 1 = result, 2 = progress
        @Override
        public void handleMessage( Message message )
        {
            TaskResult taskresult = ( TaskResult ) message.obj;
            switch ( message.what )
            {
                default:
                    return;

                case 1:
                    // data[0] is the object given to postResult, and it is null when a task was
                    // cancelled before its worker ran.
                    MyAsyncTask2.finishTask( taskresult.task, taskresult.data[0] );
                    break;

                case 2:
                    taskresult.task.onProgressUpdate( taskresult.data );
                    break;
            }
        }

        private InternalHandler()
        {
        }
    }

    public static class TaskResult
    {
        public final Object data[];
        public final MyAsyncTask2 task;

        public TaskResult( MyAsyncTask2 mytask, Object... adata )
        {
            task = mytask;
            data = adata;
        }
    }


    private static final int CORE_POOL_SIZE;
    private static final int CPU_COUNT;
    private static final int MAXIMUM_POOL_SIZE;
    private static final BlockingQueue POOL_WORK_QUEUE;
    public static final Executor SERIAL_EXECUTOR;
    public static final Executor THREAD_POOL_EXECUTOR;
    private static final ThreadFactory THREAD_FACTORY;
    private static volatile Executor sDefaultExecutor;
    private static final InternalHandler sHandler;


    public static class NamedThreadFactory implements ThreadFactory
    {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread t = new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
            return t;
        }

    }


    private final AtomicBoolean cancelled;
    private final AtomicBoolean taskInvoked;
    private volatile Status status;
    private final WorkerBase worker;
    private final FutureTask future;

    public static void finishTask(MyAsyncTask2 mytask, Object obj)
    {
        mytask.finish( obj );
    }

    public static AtomicBoolean getCancelled(MyAsyncTask2 task)
    {
        return task.cancelled;
    }

    public static Object postResultFromWorker(MyAsyncTask2 task, Object obj)
    {
        return task.postResult( obj );
    }

    public static void finishFromFuture(MyAsyncTask2 task, Object obj)
    {
        task.postResultIfNotCancelled( obj );
    }

    static {

        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        CORE_POOL_SIZE = CPU_COUNT + 1;
        // With 4 processors there are 5 core threads and at most 9. Extra threads start only once
        // 128 tasks are queued, and idle extra threads end after 1 second.
        MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        POOL_WORK_QUEUE = new LinkedBlockingQueue(128);
        THREAD_FACTORY = new NamedThreadFactory();
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1L, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
        SERIAL_EXECUTOR =  new SerialExecutor();
        // execute2 uses this, so tasks started that way run one after another across every
        // instance, even though the pool has several threads.
        sDefaultExecutor = SERIAL_EXECUTOR;
        // This is built at class initialization with the no-argument Handler constructor, so it is
        // tied to the Looper of the thread that first initializes MyAsyncTask2.
        sHandler = new InternalHandler();

    }

    public MyAsyncTask2()
    {
        taskInvoked = new AtomicBoolean();
        worker = new WorkerCallable();
        cancelled = new AtomicBoolean();
        status = Status.PENDING;
        future = new FutureTask( worker )
        {
            @Override
            public void done()
            {
                try
                {
                    // done runs only after completion, so get does not block. When call ran, the
                    // value is the object it already posted, and finishFromFuture drops it.
                    finishFromFuture( MyAsyncTask2.this, get() );
                }
                catch ( InterruptedException interruptedexception )
                {
                    Log.w( "AsyncTask", interruptedexception );
                    return;
                }
                catch ( ExecutionException executionexception )
                {
                    // Thrown from done, this escapes the future's run on the pool thread;
                    // SerialExecutor's finally still schedules the next task first.
                    throw new RuntimeException( "ExecutionException RuntimeException - An error occured while executing doInBackground()", executionexception.getCause() );
                }
                catch ( CancellationException e )
                {
                    // Posts null only when call() never ran (cancelled still false), so a task
                    // cancelled before starting still reaches finish once.
                    finishFromFuture( MyAsyncTask2.this, null );
                }
            }
        };
    }

    private void finish(Object obj)
    {
        // taskInvoked is true once cancel has been called, even if cancel returned false because
        // the work had finished. For example, cancelling after the result was posted but before
        // this runs sends that result to onCancelledResult.
        if ( isTaskInvoked() )
        {
            onCancelledResult( obj );
        }
        else
        {
            onPostExecute( obj );
        }
        status = Status.FINISHED;
    }

    private Object postResult(Object obj)
    {
        Message message = sHandler.obtainMessage( 1, new TaskResult( this, obj ) );
        message.sendToTarget();
        return obj;
    }

    private void postResultIfNotCancelled(Object obj)
    {
        if ( !cancelled.get() )
        {
            postResult( obj );
        }
    }

    public final boolean cancel(boolean flag)
    {
        // This is set before cancelling, so a finish already queued on the handler routes to
        // onCancelledResult.
        taskInvoked.set( true );
        return future.cancel( flag );
    }

    public abstract Object doInBackground2(Object... aobj);

    public final MyAsyncTask2 execute2(Object... aobj)
    {
        return executeOnExecutor( sDefaultExecutor, aobj );
    }

    public final MyAsyncTask2 executeOnExecutor(Executor executor, Object... aobj)
    {
        if (status != Status.PENDING) {
            switch (status) {

            case RUNNING:
                throw new IllegalStateException("throw IllegalStateException - Cannot execute task: the task is already running.");

            case FINISHED:
                throw new IllegalStateException("throw IllegalStateException - Cannot execute task: the task has already been executed (a task can be executed only once)");

            default:
                break;

            }
        }
        // Status is set before onPreExecute, so a nested execute call throws rather than
        // submitting twice.
        status = Status.RUNNING;
        onPreExecute();
        worker.params = aobj;
        executor.execute( future );
        return this;
    }

    public final boolean isTaskInvoked()
    {
        return taskInvoked.get();
    }

    public void onCancelled()
    {
    }

    public void onCancelledResult( Object obj )
    {
        onCancelled();
    }

    public void onPostExecute( Object obj )
    {
    }

    public void onPreExecute()
    {
    }

    public void onProgressUpdate( Object... aobj )
    {
    }

}
