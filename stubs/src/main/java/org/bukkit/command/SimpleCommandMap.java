// Stand-in for Bukkit 1.8.8's SimpleCommandMap: commands by label and by prefix:label.
package org.bukkit.command;

import java.util.*;

public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    public synchronized boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
        for (String alias : command.getAliases()) register(alias, command, true, prefix);
        return register(command.getName(), command, false, prefix);
    }

    // prefix:label is always taken; the label only if free, or if only another command's alias holds it.
    private boolean register(String label, Command command, boolean isAlias, String prefix) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        knownCommands.put(prefix + ":" + label, command);
        Command conflict = knownCommands.get(label);
        if (conflict != null && (isAlias || conflict.getName().equalsIgnoreCase(label))) return false;
        knownCommands.put(label, command);
        return true;
    }

    public void registerAll(String fallbackPrefix, List<Command> commands) {
        for (Command c : commands) register(fallbackPrefix, c);
    }

    public synchronized Command getCommand(String name) { return knownCommands.get(name.toLowerCase(Locale.ENGLISH)); }
    public synchronized void clearCommands() { knownCommands.clear(); }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        Command target = getCommand(args[0]);
        if (target == null) return false;
        // An exception from execute propagates as thrown here, whereas Bukkit wraps it in a
        // CommandException naming the command.
        target.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        return true;
    }
}
