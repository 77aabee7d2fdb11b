package com.norvotro.core.common.exttask;

/**
 * The unit of work that ConcurrentManager hands to its pools; it runs the wrapped Runnable.
 * It is a class, not an interface, so a lambda passed to ConcurrentManager.execute can only
 * mean the Runnable overload.
 */
public class PriorityRunnable implements Runnable {
    private final Runnable runnable;

    public PriorityRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
