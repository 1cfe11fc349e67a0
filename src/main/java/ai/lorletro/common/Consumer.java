/*
 * One-argument callback that returns nothing; it acts only through side effects.
 */
package ai.lorletro.common;

public interface Consumer<T> {
    void accept(T t);
}
