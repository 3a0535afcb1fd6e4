package iw.model.owl.db;

/** Marks the database implementation of IWDerivedRule. */
public interface DBDerivedRule extends iw.model.IWDerivedRule {
}
