/*
 * Runs submitted tasks one at a time on a single background thread, lowest priority number first.
 * Tasks wait in a priority queue; each is wrapped so that when it finishes it hands the next
 * queued task to the thread, and the current field records whether such a chain is running, so a
 * new enqueue only starts work when the executor is idle. It is shared through the static
 * INSTANCE.
 */
package com.dramerio.redrawkeyboard.util;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PriorityExecutor implements Executor {

    private final PriorityQueue<PriorityRunnable> queue;
    public static PriorityExecutor INSTANCE;
    private ExecutorService executor;
    public static int DEFAULT_PRIORITY = 100;
    Runnable current = null;

    static {
        INSTANCE = new PriorityExecutor();
    }

    public PriorityExecutor() {
        executor = Executors.newSingleThreadExecutor();
        // Smaller numbers sort first; PriorityQueue keeps no submission order among equal
        // priorities.
        queue = new PriorityQueue<>(3, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareByPriority((PriorityRunnable) obj1, (PriorityRunnable) obj2);
            }

            public int compareByPriority(PriorityRunnable a, PriorityRunnable b) {
                return a.priority - b.priority;
            }
        });
    }

    public synchronized void enqueue(final Runnable runnable, int priority) {
        queue.offer(new PriorityRunnable(priority) {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // The finally keeps the chain going even when a task throws; otherwise the
                    // queue would stall with current still set.
                    runNext();
                }
            }
        });
        // When a task is already in flight, its finally block pulls the next task later, so only
        // an idle executor is started from here.
        if (current == null) {
            runNext();
        }
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        // A PriorityRunnable keeps its own priority; any other runnable gets DEFAULT_PRIORITY,
        // 100.
        enqueue(runnable, (runnable instanceof PriorityRunnable
                ? ((PriorityRunnable) runnable).priority
                : DEFAULT_PRIORITY));
    }

    synchronized void runNext() {
        // An empty queue leaves current null, which is what lets the next enqueue restart the
        // chain.
        current = queue.poll();
        if (current != null) {
            executor.submit(current);
        }
    }

    abstract static class PriorityRunnable implements Runnable {

        final int priority;

        PriorityRunnable(int priority) {
            this.priority = priority;
        }
    }
}
