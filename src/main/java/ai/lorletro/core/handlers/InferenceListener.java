package ai.lorletro.core.handlers;

/**
 * Marks the listeners that CompositeInferenceListener forwards to; each capability interface
 * (EventRecorder, CounterStore, CounterWriter) extends it.
 */
public interface InferenceListener {
}
