/*
 * Checked exception that pairs a LorletroErrorCode with a readable message. The nested subclasses
 * each fix the code for one kind of inference failure and build the message from their arguments,
 * so callers can branch on getCode() rather than parse text.
 */
package ai.lorletro.common;

import java.util.List;

public class LorletroError extends Exception {

    private final LorletroErrorCode code;
    /**
     * Stored apart from the superclass message so getMessage returns exactly the text given to the
     * constructor.
     */
    private final String message;

    public final LorletroErrorCode getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public LorletroError(LorletroErrorCode code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public static final class InferenceHTTP4XX extends LorletroError {
        public InferenceHTTP4XX(int statusCode, String body) {
            // Status and body are joined as given; e.g. 404 and body {} give "...code=404
            // body={}", and a null body shows as the text null.
            super(LorletroErrorCode.InferenceHTTP4XX, "Inference is failed because server response 4XX: code=" + statusCode + " body=" + body);
        }
    }

    public static final class InferenceHTTP5XX extends LorletroError {
        public InferenceHTTP5XX(int statusCode, String body) {
            super(LorletroErrorCode.InferenceHTTP5XX, "Inference is failed because server response 5XX: code=" + statusCode + " body=" + body);
        }
    }

    public static final class InferenceTimeout extends LorletroError {
        public InferenceTimeout() {
            // Takes no arguments, so every timeout carries the same fixed message.
            super(LorletroErrorCode.InferenceTimeout, "Inference is failed because server response exceed timeout");
        }
    }

    public static final class InferenceCountryNotInAllowlist extends LorletroError {
        public InferenceCountryNotInAllowlist(String country, List<String> allowlist) {
            // The allowlist is rendered with List.toString, e.g. [US, KR].
            super(LorletroErrorCode.InferenceCountryNotInAllowlist, "Inference is failed because country is not in allowlist: country=" + country + " allowlist=" + allowlist);
        }
    }

    public static final class InferenceOther extends LorletroError {
        public InferenceOther() {
            super(LorletroErrorCode.InferenceOther, "Inference is failed because of other reason");
        }
    }
}
