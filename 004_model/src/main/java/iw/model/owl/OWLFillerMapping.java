package iw.model.owl;

/** Marks the OWL implementation of IWFillerMapping. */
public interface OWLFillerMapping extends iw.model.IWFillerMapping {
}
