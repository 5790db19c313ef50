/*
 * Runs submitted tasks from one shared queue, where the first threadCount calls to execute each
 * start a worker thread that loops forever taking and running queued tasks.
 */
package com.zalreria.fpaas.analyse.core.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 类：ThreadPool <br>
 * 描述：线程池 CLASS <br>
 * 功能：将任务放入队列，由工作线程轮询取出执行<br>
 */
public class ThreadPool {

    private static final ThreadPool instance = new ThreadPool();

    public static ThreadPool getInstance() {
        return instance;
    }

    // 待执行任务
    public LinkedBlockingQueue<Runnable> runnables = new LinkedBlockingQueue<Runnable>();
    // 线程数
    public int threadCount = 3;
    // 计数器
    public AtomicInteger count = new AtomicInteger(0);

    public void execute(Runnable runnable) {
        runnables.add(runnable);
        int c = count.incrementAndGet();

        // Every submission raises the counter, so only the first threadCount calls (three by
        // default) start a worker; later tasks wait for an existing one.
        if (c <= threadCount) {
            createThread();
        }

    }

    public void createThread() {
        new Thread() {
            @Override
            public void run() {
                // 不断轮询任务队列，取出任务并执行
                while (true) {
                    // take() waits until a task is queued.
                    Runnable r;
                    try {
                        r = runnables.take();
                    } catch (InterruptedException e) {
                        // An interrupt ends this worker.
                        return;
                    }

                    // An unchecked exception from a task ends this worker thread.
                    r.run();
                }
            }
        }.start();
    }
}
