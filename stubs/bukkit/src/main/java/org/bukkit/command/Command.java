// Stand-in for the Paper server API: a command a plugin declared in its plugin.yml.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
