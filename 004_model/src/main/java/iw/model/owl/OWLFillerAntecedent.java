package iw.model.owl;

/** Marks the OWL implementation of IWFillerAntecedent. */
public interface OWLFillerAntecedent extends iw.model.IWFillerAntecedent {
}
