package iw.model.owl;

/** Marks the OWL implementation of IWInferenceRule. */
public interface OWLInferenceRule extends iw.model.IWInferenceRule {
}
