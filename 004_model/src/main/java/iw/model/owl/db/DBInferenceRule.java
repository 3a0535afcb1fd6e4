package iw.model.owl.db;

/** Marks the database implementation of IWInferenceRule. */
public interface DBInferenceRule extends iw.model.IWInferenceRule {
}
