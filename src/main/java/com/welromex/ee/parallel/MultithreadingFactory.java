package com.welromex.ee.parallel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the threads and thread pools of multithreaded evaluation. They are daemon threads, so a
 * run left unfinished does not keep the Java VM alive.
 */
public class MultithreadingFactory {

    public Thread makeThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }

    public ExecutorService makeExecutorService(int threads) {
        return Executors.newFixedThreadPool(threads, this::makeThread);
    }
}
