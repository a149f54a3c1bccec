// Stand-in of the Bukkit API's JavaPlugin: the class a plug-in's main class extends.
package org.bukkit.plugin.java;

import java.util.List;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin, TabCompleter {
    public Server getServer() { return Bukkit.getServer(); }

    /**
     * Unlike Bukkit's per-plug-in PluginLogger, this is the logger named by the class's simple
     * name.
     */
    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }

    public void onEnable() { }

    public void onDisable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }
}
