// Stand-in for CraftBukkit 1.8.8's CraftScheduler: delays and periods count ticks; tick() runs the sync
// tasks due on the calling (main) thread and hands the async ones to a thread pool.
package org.bukkit.craftbukkit.v1_8_R3.scheduler;

import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.*;

/**
 * Unlike CraftBukkit, no owner or task is checked here, so a null plugin, null task or disabled
 * plugin is accepted rather than rejected with an exception. A negative timer period also repeats
 * every tick here, where CraftBukkit treats it as a task that runs once.
 */
public class CraftScheduler implements BukkitScheduler {
    private final List<CraftTask> pending = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int ids;

    public static final class CraftTask implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private final long period;
        private final boolean async;
        private long nextRun;
        private volatile boolean cancelled;

        CraftTask(int id, Plugin owner, Runnable task, long nextRun, long period, boolean async) {
            this.id = id;
            this.owner = owner;
            this.task = task;
            this.nextRun = nextRun;
            this.period = period;
            this.async = async;
        }

        public Plugin getOwner() { return owner; }
        public void cancel() { cancelled = true; }

        void run() {
            try {
                task.run();
            } catch (Throwable e) {
                Logger.getLogger("Minecraft").log(Level.WARNING, "Task #" + id + " for " + (owner == null ? "the server" : owner.getName()) + " generated an exception", e);
            }
        }
    }

    private synchronized BukkitTask add(Plugin plugin, Runnable task, long delay, long period, boolean async) {
        CraftTask t = new CraftTask(++ids, plugin, task, currentTick + Math.max(delay, 0), period, async);
        pending.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, 0, false); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return add(plugin, task, 0, 0, true); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, 0, false); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, 0, true); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, Math.max(period, 1), false); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, delay, Math.max(period, 1), true); }

    public synchronized List<BukkitTask> getPendingTasks() {
        List<BukkitTask> tasks = new ArrayList<>();
        for (CraftTask t : pending) if (!t.cancelled) tasks.add(t);
        return tasks;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        for (CraftTask t : pending) if (t.owner == plugin) t.cancelled = true;
    }

    public void tick() {
        List<CraftTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Iterator<CraftTask> it = pending.iterator(); it.hasNext(); ) {
                CraftTask t = it.next();
                if (t.cancelled) it.remove();
                else if (t.nextRun <= currentTick) {
                    due.add(t);
                    if (t.period > 0) t.nextRun = currentTick + t.period;
                    else it.remove();
                }
            }
        }
        for (CraftTask t : due) {
            if (t.cancelled) continue;
            if (t.async) executor.execute(t::run);
            else t.run();
        }
    }
}
