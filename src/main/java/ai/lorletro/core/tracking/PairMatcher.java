package ai.lorletro.core.tracking;

public interface PairMatcher {
    /**
     * ModuleRegistry registers PairMatcherImpl for this interface.
     */
    boolean matches(kotlin.jvm.functions.Function1 previous, kotlin.jvm.functions.Function1 current);
}
