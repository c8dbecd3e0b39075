// Stand-in for Bukkit's PluginManager: holds the plug-ins by name and hands events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private static class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        Handler(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = method.getAnnotation(EventHandler.class);
        }
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(true);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            plugin.getServer().getScheduler().cancelTasks(plugin);
            synchronized (handlers) {
                // Disabling drops the plug-in's handlers and cancels its tasks but, unlike Bukkit,
                // leaves the services it registered.
                handlers.removeIf(h -> h.plugin == plugin);
            }
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Bukkit throws its IllegalPluginAccessException here; this stub throws a plain
            // IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new HashSet<>();
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                methods.add(method);
            }
        }
        synchronized (handlers) {
            for (Method method : methods) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && Event.class.isAssignableFrom(method.getParameterTypes()[0]) && !method.isBridge()) {
                    method.setAccessible(true);
                    handlers.add(new Handler(plugin, listener, method));
                }
            }
        }
    }

    public void unregisterEvents(Listener listener) {
        synchronized (handlers) {
            handlers.removeIf(h -> h.listener == listener);
        }
    }

    /** Runs every handler whose parameter type the event is, by priority, in the order they registered. */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        synchronized (handlers) {
            for (Handler handler : handlers) {
                if (handler.method.getParameterTypes()[0].isInstance(event)) {
                    matching.add(handler);
                }
            }
        }
        // Only priority orders the handlers here; unlike Bukkit, ignoreCancelled is never read, so
        // a handler still runs for a cancelled event.
        matching.sort(Comparator.comparing(h -> h.annotation.priority()));
        for (Handler handler : matching) {
            if (!handler.plugin.isEnabled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException err) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin.getName(), err.getCause());
            } catch (IllegalAccessException err) {
                throw new IllegalStateException(err);
            }
        }
    }
}
