// Stand-in for the Velocity proxy's scheduler: delayed tasks on a clock the host advances with
// tick(ms), so a run or a test decides when time passes.
package dev.ixvavex.stub.velocity;

import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;

final class ProxyTasks implements Scheduler {

    private final PriorityQueue<Task> queue = new PriorityQueue<>();
    private long now;
    private long added;

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable run) {
        return new TaskBuilder() {
            private long delayMs;

            @Override
            public TaskBuilder delay(long time, TimeUnit unit) {
                delayMs = unit.toMillis(time);
                return this;
            }

            @Override
            public ScheduledTask schedule() {
                return later(run, delayMs);
            }
        };
    }

    synchronized Task later(Runnable run, long delayMs) {
        Task task = new Task(now + Math.max(0, delayMs), added++, run);
        queue.add(task);
        return task;
    }

    /** Moves the clock on by ms, running each task that falls due, in order, on this thread. */
    void tick(long ms) {
        long end;
        synchronized (this) {
            end = now + ms;
        }
        while (true) {
            Task next;
            synchronized (this) {
                next = queue.peek();
                if (next == null || next.due > end) {
                    now = end;
                    return;
                }
                queue.poll();
                now = next.due;
            }
            next.run.run();
        }
    }

    static final class Task implements ScheduledTask, Comparable<Task> {
        final long due;
        final long order;
        final Runnable run;

        Task(long due, long order, Runnable run) {
            this.due = due;
            this.order = order;
            this.run = run;
        }

        @Override
        public int compareTo(Task other) {
            return due != other.due ? Long.compare(due, other.due) : Long.compare(order, other.order);
        }
    }
}
