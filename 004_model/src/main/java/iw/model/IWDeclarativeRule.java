/*
 * Marks a primitive rule as declarative and exposes its class name.
 */
package iw.model;

/** Declarative Rule. */
public interface IWDeclarativeRule extends IWPrimitiveRule {

	String getClassName();
}
