package iw.model;

/** Proof Element
 *
 * NODESET
 * SHORT_NAME
 *
 *
 * This is the base interface for all elements used in a proof.
 *
 */
public interface IWProofElement extends IWModelElement {

    //////////////////////////////////////////////////////////////////////////////////
    //TODO: Explore how Jena document element value property
    //////////////////////////////////////////////////////////////////////////////////

	/** Returns shortName.  */
	String getShortName();

	/** Sets the shortName of the element. */
	void setShortName(String shortName);

}
