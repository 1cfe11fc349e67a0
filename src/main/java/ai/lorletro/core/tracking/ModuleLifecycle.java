/*
 * Controls starting, stopping, configuring and releasing the tracking modules, and reports whether
 * they are enabled.
 */
package ai.lorletro.core.tracking;

import java.io.IOException;

public interface ModuleLifecycle {
    boolean isEnabled();

    void startAll();

    void stopAll();

    void applyConfig();

    void release() throws IOException;
}
