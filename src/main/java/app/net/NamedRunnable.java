/*
 * Runs execute with the current thread renamed to a name formatted in the US locale, and restores
 * the previous name afterwards even if execute throws.
 */
package app.net;

import java.util.Locale;

public abstract class NamedRunnable implements Runnable {

    protected final String threadName;

    public NamedRunnable(String format, Object... args) {
        this.threadName = String.format(Locale.US, format, args);
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract void execute();
}
