package sdk.internal.shared.module.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds modules keyed by the simple names of the interfaces their classes implement.
 */
public abstract class ModuleContainer {
    private final Map<String, Object> modules = new ConcurrentHashMap<String, Object>();

    protected final void addModules(Object... modules) {
        for (Object module : modules) {
            for (Class<?> type : module.getClass().getInterfaces()) {
                this.modules.put(type.getSimpleName(), module);
            }
        }
    }

    /**
     * Empties the container; the modules are added again by the next addModules.
     */
    protected final void clearModules() {
        modules.clear();
    }

    public static Map<String, Object> getModules(ModuleContainer container) {
        return container.modules;
    }
}
