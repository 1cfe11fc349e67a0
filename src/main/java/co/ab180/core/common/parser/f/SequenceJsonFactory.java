package co.ab180.core.common.parser.f;

import org.json.JSONArray;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * @hide
 */
public final class SequenceJsonFactory {
    /**
     * Creates a {@link JSONArray} from the elements of {@code sequence}, as
     * {@link JsonArrayFactory#fromList} does for a list.
     */
    public static JSONArray fromSequence(Sequence<?> sequence) throws IllegalAccessException {
        return JsonArrayFactory.fromList(SequencesKt.toList(sequence));
    }
}
