/*
 * Stand-in for Bukkit's plugin manager, not the real API: it loads a plugin from its plugin.yml,
 * enables and disables it, keeps the registered permissions and runs event handlers from LOWEST
 * to MONITOR, skipping ignoreCancelled handlers once the event is cancelled.
 */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Server server;
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Loads the plugin in a jar file or classes folder from the plugin.yml found there. */
    public Plugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yaml;
        // A plugin without a plugin.yml fails here with a NullPointerException, where Bukkit
        // throws InvalidDescriptionException.
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(server.getPluginsFolder(), description.getName()));
        return plugin;
    }

    /** Registers the plugin.yml permissions and commands, then calls onEnable. */
    public void enablePlugin(Plugin plugin) {
        for (Permission permission : plugin.getDescription().getPermissions()) {
            addPermission(permission);
        }
        plugin.getDescription().getCommands().forEach((name, values) -> {
            PluginCommand command = new PluginCommand(plugin);
            server.registerCommand(name, command);
            Object aliases = values == null ? null : values.get("aliases");
            if (aliases instanceof List) {
                ((List<?>) aliases).forEach(alias -> server.registerCommand(alias.toString(), command));
            }
        });
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /** Calls onDisable, then drops the plugin's handlers and tasks. */
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(handler -> handler.plugin == plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here. Bukkit also picks up non-public handler methods
        // declared in the listener class itself.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new RegisteredHandler(plugin, listener, method, annotation));
            }
        }
    }

    public void callEvent(Event event) {
        List<RegisteredHandler> ordered = new ArrayList<>(handlers);
        ordered.sort(Comparator.comparing(handler -> handler.annotation.priority()));
        for (RegisteredHandler handler : ordered) {
            // A handler here receives every event that is an instance of its parameter type.
            // Bukkit instead calls the handlers registered on the handler list of the event's
            // class.
            if (!handler.method.getParameterTypes()[0].isInstance(event)
                || (handler.annotation.ignoreCancelled() && event instanceof Cancellable && event.isCancelled())) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                    + " to " + handler.plugin.getDescription().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void addPermission(Permission permission) {
        String name = permission.getName().toLowerCase();
        if (permissions.containsKey(name)) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
        permissions.put(name, permission);
    }

    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase());
    }

    private static final class RegisteredHandler {
        private final Plugin plugin;
        private final Listener listener;
        private final Method method;
        private final EventHandler annotation;

        private RegisteredHandler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
        }
    }
}
