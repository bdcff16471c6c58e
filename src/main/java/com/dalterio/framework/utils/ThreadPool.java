/*
 * Runs background tasks on one lazily created, shared executor of at most three daemon threads.
 * getInstance builds it on first use under a lock, and execute queues non-null tasks in arrival
 * order.
 */
package com.dalterio.framework.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: 后台任务线程池（单例）
 *
 * 固定线程数，空闲线程超时退出，任务排队执行。
 **/
public class ThreadPool {

    private static final int POOL_SIZE = 3;

    private static volatile ThreadPool instance;

    private final ExecutorService executor;

    private ThreadPool() {
        final AtomicInteger count = new AtomicInteger(1);
        // Core and maximum sizes are both 3 and the queue is unbounded, so the pool never grows
        // past three threads; extra tasks wait in the queue, and threads that sit idle for 30
        // seconds end.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "rsdk-pool-" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
        // Core threads are allowed to time out too, so a pool with no work shrinks to zero threads
        // and starts new ones when the next task arrives.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    /**
     * @Description: 提交后台任务
     **/
    public void execute(Runnable task) {
        // A null task is ignored rather than passed to the executor.
        if (task != null) {
            executor.execute(task);
        }
    }
}
