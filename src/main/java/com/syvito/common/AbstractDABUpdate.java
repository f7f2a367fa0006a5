package com.syvito.common;

/**
 * One update cycle. run() does the whole cycle (_run) in the calling thread; cycles started from
 * different threads run one after the other.
 */
public abstract class AbstractDABUpdate {

    public void run() {
        // Locks on the class object, not the instance, so cycles of any subclass or instance never
        // overlap.
        synchronized (AbstractDABUpdate.class) {
            _run();
        }
    }

    public abstract void _run();

    /**
     * Tells the screens that the database has changed (DatabaseUpdated); they reload it.
     */
    public void databaseHasBeenUpdated() {
        PostHelper.postDatabaseUpdated(AbstractDAB.instance.getContext());
    }
}
