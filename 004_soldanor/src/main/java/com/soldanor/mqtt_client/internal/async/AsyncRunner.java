package com.soldanor.mqtt_client.internal.async;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Offers some utility methods for handling asynchronous computations through pipelines of steps.
 */
public final class AsyncRunner {
    private final AtomicInteger counter = new AtomicInteger(0);
    private final ExecutorService executor;
    private final ScheduledExecutorService scheduler;

    public AsyncRunner(ExecutorService es, ScheduledExecutorService ses) {
        this.executor = es;
        this.scheduler = ses;
    }

    public AsyncRunner(ExecutorService es) {
        this(es, new ScheduledThreadPoolExecutor(1));
        // its thread ends once no timeout is pending, and starts again for the next one
        ((ScheduledThreadPoolExecutor) scheduler).allowCoreThreadTimeOut(true);
    }

    public AsyncRunner() {
        this(Executors.newCachedThreadPool());
    }

    private AtomicBoolean done = new AtomicBoolean(false);

    private volatile ErrorHandler listener;

    private volatile Throwable error;

    void fail(Throwable e) {
        error = e;
        if (listener != null) {
            if (this.done.compareAndSet(false, true)) {
                listener.onError(e);
            }
        }
    }

    void setListener(ErrorHandler listener) {
        this.listener = listener;
        if (error != null) {
            if (this.done.compareAndSet(false, true)) {
                listener.onError(error);
            }
        }
    }

    void scheduleTimeout(ScheduledExecutorService ses, PipelineNode<?, ?> task, long timeout, TimeUnit tu) {
        ses.schedule(new TimeoutTask(this, task), timeout, tu);
    }

    protected static AsyncTask<Void> wrapRunnable(Runnable r) {
        return new RunnableTask(r);
    }

    protected static AsyncTask<Void> wrapCallable(ThrowingTask c) {
        return new ThrowingTaskAdapter(c);
    }

    /**
     * Defines the start value for the pipeline.
     *
     * @param value is the start value for the pipeline.
     * @param <T>   is the type of the output of the task.
     * @return a new step of the pipeline.
     */
    public <T> PipelineStep<T> startWith(T value) {
        return new InitialStep<>(this, value);
    }

    /**
     * Schedules a Runnable in the specified ExecutorService.
     *
     * @param executor may also be a generic singe-threaded executor, or a ScheduledThreadExecutor.
     * @param r        is the task to be executed asynchronously.
     * @return the step of the pipeline that runs the task.
     */
    public static PipelineStep<Void> runAsync(ExecutorService executor, Runnable r) {
        return new AsyncRunner(executor).startWith(null).then(r);
    }

    /**
     * Similar to runAsync except that the supplied task may fail.
     *
     * @param executor the executor
     * @param c        is a task that may throw a Throwable.
     * @return the step of the pipeline that runs the task.
     */
    public static PipelineStep<Void> callAsync(ExecutorService executor, ThrowingTask c) {
        return new AsyncRunner(executor).startWith(null).then(c);
    }

    /**
     * Like callAsync without the executor parameter, forks a new cached thread pool.
     */
    public static PipelineStep<Void> callAsync(ThrowingTask c) {
        return callAsync(Executors.newCachedThreadPool(), c);
    }

    /**
     * Performs an asynchronous operation by forking a new cached thread pool.
     *
     * @param r is the task being asynchronously executed.
     * @return a step that can be given the handling of the task's completion.
     */
    public static PipelineStep<Void> runAsyncCached(Runnable r) {
        return runAsync(Executors.newCachedThreadPool(), r);
    }

    public static <T> PipelineStep<T> supplyAsync(ExecutorService executor, AsyncTask<T> fixture) {
        return new AsyncRunner(executor).startWith(null).then(fixture);
    }

    public static <T> PipelineStep<T> supplyAsync(AsyncTask<T> r) {
        return supplyAsync(Executors.newCachedThreadPool(), r);
    }

    public static <U> PipelineStep<Void> consumeAsync(ExecutorService executor, U result, ThrowingConsumer<U> c) {
        return new AsyncRunner(executor).startWith(result).then(c);
    }

    public static <T, U> PipelineStep<U> applyAsync(ExecutorService executor, T result, ThrowingFunction<T, U> fix) {
        return new AsyncRunner(executor).startWith(result).then(fix);
    }

    public static PipelineStep<Long> timeRunnable(ExecutorService executor, Runnable r) {
        return timeTask(executor, wrapRunnable(r));
    }

    public static PipelineStep<Long> timeRunnable(Runnable r) {
        return timeTask(Executors.newCachedThreadPool(), wrapRunnable(r));
    }

    public static PipelineStep<Long> timeTask(ExecutorService executor, AsyncTask<Void> fixture) {
        AsyncRunner pipeline = new AsyncRunner(executor);
        long startInstant = System.nanoTime();
        return pipeline.startWith(startInstant)
                .then(fixture)
                .then(new ElapsedTimeSupplier(startInstant));
    }

    public static PipelineStep<Long> timeTask(AsyncTask<Void> fixture) {
        return timeTask(Executors.newCachedThreadPool(), fixture);
    }

    public static void runTimed(ExecutorService executor, AsyncTask<Void> fix) {
        timeTask(executor, fix)
                .then(new LongPrinter())
                .then(new TimedRunFinalStage());
    }

    public static PipelineStep<Void> repeatAsync(ExecutorService executor, int times, Callback<Integer> fix) {
        AsyncRunner pipeline = new AsyncRunner(executor);
        boolean breakEarly = AsyncRunner.breakEarly;
        PipelineStep step = pipeline.startWith(null);
        for (int i = 0; i < times; i++) {
            step = step.then(new RepeatIteration(fix, i));
            if (breakEarly) {
                break;
            }
        }
        //noinspection unchecked
        return step;
    }

    public static PipelineStep<Void> repeatAsync(int times, Callback<Integer> fix) {
        return repeatAsync(Executors.newCachedThreadPool(), times, fix);
    }

    public static void main(String[] args) throws Exception {
        ExecutorService executor = Executors.newFixedThreadPool(2);
        supplyAsync(executor, new MainSource()).then(new MainFirstStage())
                .then(new MainSecondStage())
                .then(new ErrorPrinter())
                .setTimeout(500, TimeUnit.MILLISECONDS);
    }

    public static void demoMap(String[] args) {
        ExecutorService executor = Executors.newCachedThreadPool();
        new AsyncRunner().startWith(3)
                .then(new MapDemoFirstStage())
                .then(new MapDemoSecondStage());
    }

    public static void demoTimeout(String[] args) {
        ExecutorService executor = Executors.newCachedThreadPool();
        runTimed(executor, new TimeoutDemoTask(executor));
    }

    public static void demoFailure(String[] args) {
        supplyAsync(Executors.newCachedThreadPool(),
                new FailureDemoTask())
                .then(new StackTracePrinter());
    }

    public static boolean breakEarly;

    public static void demoPipeline(String[] args) {
        boolean breakEarly = AsyncRunner.breakEarly;
        ExecutorService executor = Executors.newCachedThreadPool();
        new AsyncRunner(executor).startWith(3)
                .then(new PipelineDemoFirstStage())
                .then(new PipelineDemoSecondStage())
                .then(new PipelineDemoThirdStage())
                .then(new StringPrinter())
                .then(new PipelineDemoFifthStage())
                .then(new PipelineDemoSixthStage())
                .setTimeout(1, TimeUnit.SECONDS);
        if (breakEarly) {
            ControlPacketImpl.flag = !ControlPacketImpl.flag;
        }
    }

    static AtomicInteger counterOf(AsyncRunner runner) {
        return runner.counter;
    }

    static ScheduledExecutorService schedulerOf(AsyncRunner runner) {
        return runner.scheduler;
    }

    static ExecutorService executorOf(AsyncRunner runner) {
        return runner.executor;
    }
}
