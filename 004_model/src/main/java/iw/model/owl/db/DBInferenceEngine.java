package iw.model.owl.db;

/** Marks the database implementation of IWInferenceEngine. */
public interface DBInferenceEngine extends iw.model.IWInferenceEngine {
}
