package pridelia.api;

/**
 * A confirm tag from an output adapter
 * 
 */
public final class ConfirmTag implements Comparable, StreamableDataObject {
	// confirm tag id field
	private int m_id;

	public ConfirmTag(int id) {
		setId(id);
	}

	public int getId() {
		return m_id;
	}

	protected void setId(int id) {
		m_id = id;
	}

	/**
	 * Compares tags by id.
	 */
	public int compareTo(Object obj) {
		ConfirmTag rhsTag = (ConfirmTag) obj;
		int result = Integer.compare(getId(), rhsTag.getId());

		return result;
	}

	public Object clone() {
		int id = this.getId();
		return new ConfirmTag(id);
	}

	public String toString() {
		return m_id + "";
	}

	/**
	 * A single tag is never speculative, whereas a ConfirmTagList always reports itself as
	 * speculative.
	 */
	public boolean isSpeculative() {
		return false;
	}
}
