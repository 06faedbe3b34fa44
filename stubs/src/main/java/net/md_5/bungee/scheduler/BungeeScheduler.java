// Stand-in for BungeeCord's task scheduler (bungeecord-proxy, not served): runs plugin tasks on a
// thread pool, once, after a delay, or with a delay and a period, until cancelled.
package net.md_5.bungee.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeScheduler implements TaskScheduler {
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(8, r -> {
        Thread t = new Thread(r, "BungeeCord Scheduler");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, BungeeTask> tasks = new ConcurrentHashMap<>();

    @Override
    public void cancel(int id) {
        BungeeTask task = tasks.get(id);
        if (task != null) task.cancel();
    }

    @Override
    public void cancel(ScheduledTask task) {
        task.cancel();
    }

    @Override
    public int cancel(Plugin plugin) {
        int n = 0;
        for (BungeeTask task : tasks.values()) {
            if (task.owner == plugin) {
                task.cancel();
                n++;
            }
        }
        return n;
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        BungeeTask t = new BungeeTask(owner, task);
        t.future = pool.schedule(() -> {
            try {
                // An exception from the task is kept in the Future and never logged here, whereas
                // BungeeCord logs it.
                task.run();
            } finally {
                tasks.remove(t.id);
            }
        }, delay, unit);
        return t;
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        BungeeTask t = new BungeeTask(owner, task);
        // A thrown exception stops all later runs here, as ScheduledExecutorService does, whereas
        // BungeeCord logs it and keeps the task repeating.
        t.future = pool.scheduleAtFixedRate(task, delay, period, unit);
        return t;
    }

    /** Stops the pool; tasks already running finish. */
    public void shutdown() {
        pool.shutdown();
    }

    @Override
    public Unsafe unsafe() { throw new UnsupportedOperationException(); }

    public class BungeeTask implements ScheduledTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable task;
        private volatile Future<?> future;

        BungeeTask(Plugin owner, Runnable task) {
            this.owner = owner;
            this.task = task;
            tasks.put(id, this);
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public Runnable getTask() {
            return task;
        }

        @Override
        public void cancel() {
            if (future != null) future.cancel(false);
            tasks.remove(id);
        }
    }
}
