/*
 * Runs upload tasks one at a time, in priority order, on a single background thread. enqueue
 * offers tasks into a PriorityBlockingQueue and increments taskCount. The worker loop started in
 * the constructor waits in take, decrements the count and runs each task on its own thread. isBusy
 * and isIdle read only taskCount, which counts waiting tasks and not the one that is running. One
 * shared instance comes from getInstance.
 */
package com.ju.lib.datareportV2.upload;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.singleton.SingletonFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 上传任务队列管理
 *
 */
public class UploadManager {

    private static final String TAG = "UploadManager";

    /**
     * isBusy turns true at six or more waiting tasks; enqueue does not itself refuse tasks past
     * this count.
     */
    private static final int MAX_QUEUE_SIZE = 6;   // 任务队列允许的最大值

    private static final int  IDLE_QUEUE_SIZE = 1; // 任务队列空闲值

    @SuppressWarnings("unchecked")
    private final PriorityBlockingQueue<BaseUploadTask<?>> queue;

    /**
     * Goes up in enqueue and down when the worker takes a task, before the task runs. With one
     * task running and one waiting it reads 1, so isIdle is true.
     */
    private final AtomicInteger taskCount;  // 任务数统计

    private final ExecutorService executorService; // 线程池

    private boolean isCancelled; // 是否取消当前线程池

    // singleton
    private UploadManager() {
        this.isCancelled    = false;
        this.taskCount      = new AtomicInteger(0);
        // A single thread, so tasks never overlap and the order they are taken in is the order
        // they run in.
        this.executorService = Executors.newSingleThreadExecutor();
        // Unbounded and ordered by the tasks' natural ordering, since no comparator is given.
        this.queue = new PriorityBlockingQueue<BaseUploadTask<?>>();
        // Starts the worker inside the constructor, so the loop is already running when
        // getInstance first returns.
        init();
    }

    // singleton
    private static final SingletonFactory<UploadManager> singletonFactory = new SingletonFactory<UploadManager>() {
        @Override
        protected UploadManager create() {
            return new UploadManager();
        }
    };

    public static UploadManager getInstance() {
        return singletonFactory.getInstance();
    }

    private void init() {

        executorService.execute( new Runnable() {
            @Override
            public void run() {
                while (!isCancelled) {
                    BaseUploadTask<?> task = null;
                    try {
                        // try to take a task
                        task = queue.take();
                        // The count drops as soon as a task leaves the queue, so a long-running
                        // task does not keep isBusy true.
                        LogReportUtils.writeLog(TAG, "take() ->", "taskNumbers =", taskCount.decrementAndGet(), "queue.size()=", queue.size() );
                        task.run();
                    } catch (Exception exception) {
                        // An interruption or a failed task is logged and the loop goes back to
                        // take, ending only when isCancelled is set.
                        LogReportUtils.printException(TAG, exception);
                    }
                }
            }
        });
    }

    /**
     * 把任务放入线程池
     * @param task 任务
     */
    public <T extends IUploadLevel> void enqueue(final BaseUploadTask<T> task) {

        if (task == null)
            return;

        // offer on a PriorityBlockingQueue does not block or refuse a task for lack of room.
        queue.offer(task);

        LogReportUtils.writeLog(TAG, "enqueue() ->", "taskNumbers =", taskCount.incrementAndGet(), "queue.size()=", queue.size() );
    }

    /**
     * 任务队列是否繁忙
     * @return true ：是
     *         false：否
     */
    public boolean isBusy() {

        int taskNumbers = taskCount.get();
        LogReportUtils.writeLog(TAG, "isBusy() ->", "taskNumbers =", taskNumbers, "queue.size()=", queue.size() );
        // Example: after six enqueues with none taken yet, the count is 6 and this returns true.
        return  (taskNumbers >= MAX_QUEUE_SIZE);
    }

    /**
     * 任务队列是否空闲
     * @return true ：是
     *         false：否
     */
    public boolean isIdle() {

        int taskNumbers = taskCount.get();
        LogReportUtils.writeLog(TAG, "isIdle() ->", "taskNumbers =", taskNumbers, "queue.size()=", queue.size() );
        return (taskNumbers <= IDLE_QUEUE_SIZE);
    }

    private void cancel() {
        // The loop checks this flag only between tasks, so a worker waiting in take keeps waiting
        // until another task arrives.
        isCancelled = true;
    }
}
