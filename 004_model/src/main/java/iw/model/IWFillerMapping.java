package iw.model;

/**
 * Holds one placeholder and its filler, each as a plain String.
 */
public interface IWFillerMapping {
	/** Returns the filler. */
	String getFiller();

	/** Sets the filler. */
	void setFiller(String newFiller);

	/** Returns the placeholder. */
	String getPlaceholder();

	/** Sets the placeholder. */
	void setPlaceholder(String newPlaceholder);
}
