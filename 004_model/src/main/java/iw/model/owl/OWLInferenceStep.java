package iw.model.owl;

/** Marks the OWL implementation of IWInferenceStep. */
public interface OWLInferenceStep extends iw.model.IWInferenceStep {
}
