package com.zalreria.fpaas.analyse.core.util;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 类：ThreadPool <br>
 * 描述：线程池 CLASS <br>
 * 功能：将任务放入队列，由工作线程轮询取出执行<br>
 */
public class ThreadPool {

    // 待执行任务
    public LinkedList<Runnable> runnables = new LinkedList<Runnable>();
    // 线程数
    public int threadCount = 3;
    // 计数器
    public AtomicInteger count = new AtomicInteger(3);

    public void execute(Runnable runnable) {
        runnables.add(runnable);
        int c = count.incrementAndGet();

        if (c < 3) {
            createThread();
        }

    }

    public void createThread() {
        new Thread() {
            @Override
            public void run() {
                // 不断轮询任务队列，取出任务并执行
                while (true) {
                    // remove() throws on an empty list, so the size is checked first.
                    if (runnables.size() > 0) {
                        Runnable r = runnables.remove();

                        // The list accepts null entries; those are dropped without running.
                        if (r != null) {
                            // Runs on this worker thread; an exception thrown here ends the
                            // worker.
                            r.run();
                        }
                    }
                }
            }
        }.start();
    }
}
