package pridelia.api;

/**
 * Class for getting unique Confirm Tags
 * 
 */
public class ConfirmTagGenerator {

	protected int m_tagId;

	public ConfirmTagGenerator() {
		m_tagId = 0;
	}

	/**
	 * Synchronized, so concurrent callers get distinct ids, starting at 0. The int counter wraps
	 * after MAX_VALUE.
	 */
	public synchronized ConfirmTag nextTag() {
		// get current tag id
		ConfirmTag tag = new ConfirmTag(m_tagId);
		// move to next
		m_tagId++;
		return tag;
	}

}
