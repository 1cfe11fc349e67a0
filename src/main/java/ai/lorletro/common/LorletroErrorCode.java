package ai.lorletro.common;

/**
 * The kind of a {@link LorletroError}, one for each of its subclasses.
 */
public enum LorletroErrorCode {
    InferenceHTTP4XX,
    InferenceHTTP5XX,
    InferenceTimeout,
    InferenceCountryNotInAllowlist,
    InferenceOther
}
