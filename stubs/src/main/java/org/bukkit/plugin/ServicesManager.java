// Stand-in for Bukkit's ServicesManager: providers of a service (such as Vault's Economy), the first registered found.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<T>(service, provider));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> registered : providers) {
            if (registered.getService() == service) {
                return (RegisteredServiceProvider<T>) registered;
            }
        }
        return null;
    }
}
