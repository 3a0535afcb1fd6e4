package iw.model.owl;

/** Marks the OWL implementation of IWInferenceEngine. */
public interface OWLInferenceEngine extends iw.model.IWInferenceEngine {
}
