/*
 * Two-argument callback that returns nothing; it acts only through side effects.
 */
package ai.lorletro.common;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
