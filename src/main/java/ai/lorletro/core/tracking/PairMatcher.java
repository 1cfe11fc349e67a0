package ai.lorletro.core.tracking;

public interface PairMatcher {
    /**
     * ModuleRegistry registers PairMatcherImpl for this interface.
     */
    boolean matches(u9.l_2 previous, u9.l_2 current);
}
