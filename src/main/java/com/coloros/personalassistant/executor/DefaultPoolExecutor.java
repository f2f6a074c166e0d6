package com.coloros.personalassistant.executor;

import com.coloros.personalassistant.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/******************************
 ** 类的介绍：线程池
 *******************************/
public class DefaultPoolExecutor extends ThreadPoolExecutor {
    private static volatile DefaultPoolExecutor sInstance;

    /**
     * print error log on rejected execution
     */
    private static final RejectedExecutionHandler DEFAULT_REJECTED_EXECUTION_HANDLER =
            new RejectedExecutionHandler() {
                // This replaces the default abort policy. A rejected task is logged and dropped,
                // so execute() does not throw when the pool is overloaded.
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    LogUtil.logError("DefaultPoolExecutor", "Task rejected, too many task!");
                }
            };

    private DefaultPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue, threadFactory, DEFAULT_REJECTED_EXECUTION_HANDLER);
    }

    public static DefaultPoolExecutor getInstance() {
        /**
         * @param corePoolSize(int): This is the minimum number of threads that exists to complete tasks.
         * @param maximumPoolSize(int): The max number of threads that can exist at the time.
         * @param keepAliveTime (long): The time for which the excess threads greater than the core pool size will live.
         * @param unit(TimeUnit): Time unit for {@code keepAliveTime} argument.
         * @param workQueue(BlockingQueue<Runnable>): The queue to use to hold tasks before they are picked by worker threads.
         */
        if (sInstance == null) {
            synchronized (DefaultPoolExecutor.class) {
                if (sInstance == null) {
                    // Core and maximum are both 4, so the pool never grows past four threads and
                    // the 30-second keep-alive applies to no thread. Up to 64 tasks wait in the
                    // queue. With four running and 64 waiting, the 69th task is rejected.
                    sInstance = new DefaultPoolExecutor(4, 4, 30,
                            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(64),
                            new NamedThreadFactory());
                }
            }
        }
        return sInstance;
    }
}
