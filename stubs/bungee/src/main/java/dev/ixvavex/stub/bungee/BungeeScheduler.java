// Stand-in for the BungeeCord proxy's task scheduler (see BungeeProxy): a task waits on a clock
// that moves only when the proxy's owner calls advance, and then runs on the caller's thread.
package dev.ixvavex.stub.bungee;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class BungeeScheduler implements TaskScheduler {

    private final List<Task> pending = new ArrayList<>();
    private long now;
    private int lastId;

    private final class Task implements ScheduledTask {
        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private final long due;

        Task(int id, Plugin owner, Runnable task, long due) {
            this.id = id;
            this.owner = owner;
            this.task = task;
            this.due = due;
        }

        @Override public int getId() {
            return id;
        }

        @Override public Plugin getOwner() {
            return owner;
        }

        @Override public Runnable getTask() {
            return task;
        }

        @Override public void cancel() {
            synchronized (BungeeScheduler.this) {
                pending.remove(this);
            }
        }
    }

    @Override public synchronized ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        Task scheduled = new Task(++lastId, owner, task, now + unit.toMillis(delay));
        pending.add(scheduled);
        return scheduled;
    }

    @Override public synchronized int cancel(Plugin owner) {
        int before = pending.size();
        pending.removeIf(task -> task.owner == owner);
        return before - pending.size();
    }

    /** Moves the clock on by {@code ms}, running each task as it falls due, earliest first. */
    public void advance(long ms) {
        long until;
        synchronized (this) {
            until = now + ms;
        }
        while (true) {
            Task next = null;
            synchronized (this) {
                for (Task task : pending) {
                    if (task.due <= until && (next == null || task.due < next.due)) {
                        next = task;
                    }
                }
                if (next == null) {
                    now = until;
                    return;
                }
                pending.remove(next);
                now = next.due;
            }
            try {
                next.task.run();
            } catch (RuntimeException failed) {
                ProxyServer.getInstance().getLogger().log(Level.WARNING, "Task " + next.id + " failed", failed);
            }
        }
    }

    /**
     * Throws here, whereas BungeeCord cancels the task that has this id.
     */
    @Override public void cancel(int id) {
        BungeeProxy.unsupported("cancel(int)");
    }

    @Override public void cancel(ScheduledTask task) {
        task.cancel();
    }

    /**
     * Throws here, whereas BungeeCord runs the task at once on another thread.
     */
    @Override public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return (ScheduledTask) BungeeProxy.unsupported("runAsync");
    }

    /**
     * Throws here, whereas BungeeCord runs the task again every period after the first delay.
     */
    @Override public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        return (ScheduledTask) BungeeProxy.unsupported("repeating schedule");
    }

    /**
     * Throws here, whereas BungeeCord returns an object that gives a plugin's executor service.
     */
    @Override public Unsafe unsafe() {
        return (Unsafe) BungeeProxy.unsupported("unsafe");
    }
}
