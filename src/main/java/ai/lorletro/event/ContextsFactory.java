/*
 * Builds a Contexts request body, with or without a tag.
 */
package ai.lorletro.event;

import ai.lorletro.internal.network.body.Contexts;

public interface ContextsFactory {
    Contexts createContexts(boolean includeTag);
}
