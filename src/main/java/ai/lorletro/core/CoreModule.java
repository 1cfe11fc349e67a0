/*
 * Module contract: init with the application and options, then start; stop may throw IOException.
 */
package ai.lorletro.core;

import ai.lorletro.LorletroOption;

import android.app.Application;

import java.io.IOException;

public interface CoreModule {
    void init(Application application, LorletroOption option);

    void start();

    void stop() throws IOException;
}
