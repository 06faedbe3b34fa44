// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean testPermission(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) return true;
        }
        // Always sends this fixed refusal; Bukkit sends a command's own permission message when
        // set, and nothing when it is empty.
        target.sendMessage("\u00A7cI'm sorry, but you do not have permission to perform this command."
                + " Please contact the server administrators if you believe that this is in error.");
        return false;
    }

    public String toString() {
        return getClass().getName() + '(' + name + ')';
    }
}
