/*
 * Keeps a growable list of confirm tags in insertion order, with at most one tag per id. Combining
 * lists and comparing them both build on add and get.
 */
package pridelia.api;

public final class ConfirmTagList implements StreamableDataObject {
	/**
	 * Slots at index m_size and beyond are unused and may be null.
	 */
	ConfirmTag m_tags[];
	int m_size;

	public ConfirmTagList() {
		// allocate initial array
		m_tags = new ConfirmTag[10];
		m_size = 0;
	}

	public int size() {
		return m_size;
	}

	public ConfirmTag[] getTags() {
		// This returns the backing array itself, including unused slots past size(), so callers
		// must stop at size().
		return m_tags;
	}

	public void add(ConfirmTag tag) {
		try {
			for (int i = 0; i < m_size; i++) {
	            // A tag whose id is already present is silently dropped, so each add scans the
	            // whole list.
	            if (m_tags[i].getId() == tag.getId()) return;
			}
			
			if (m_size == m_tags.length) {
				// Capacity grows by 10 at a time. An 11th distinct tag turns the 10-slot array
				// into 20 slots.
				ConfirmTag newTags[] = new ConfirmTag[m_size + 10];
				for (int i = 0; i < m_size; i++) {
					newTags[i] = m_tags[i];
				}
				m_tags = newTags;
			}
			m_tags[m_size++] = tag;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ConfirmTag get(int i) {
		// Only the upper bound is checked here. A negative index fails with the array's own
		// ArrayIndexOutOfBoundsException.
		if (i >= m_size) {
			throw new RuntimeException("Beyond array bounds (" + i + "/" + m_size
					+ ")");
		}
		return m_tags[i];
	}

	public String toString() {
		String result = "@" + hashCode() + "[";

		for (int i = 0; i < size(); i++) {
			result += (i > 0 ? "," : "") + m_tags[i].getId();
		}
		result = result + "]";

		return result;
	}

	public Object clone() {
		ConfirmTagList cloneList = new ConfirmTagList();

		for (int i = 0; i < size(); i++) {
			// The copy has new arrays but holds the same ConfirmTag objects as this list.
			cloneList.add(get(i));
		}
		return cloneList;
	}

	public boolean isSpeculative() {
		return true;
	}

	/**
	 * Create a new ConfirmTagList that is the union of these two, or return
	 * null if the union is empty.
	 */
	public static ConfirmTagList combine(ConfirmTagList list1,
			ConfirmTagList list2) {
		ConfirmTagList newList = new ConfirmTagList();
		newList.addAll(list1);
		newList.addAll(list2);

		// The result is null when both inputs are null or empty. Otherwise it holds the distinct
		// ids of list1 in order, then those new in list2.
		return newList.size() > 0 ? newList : null;
	}

	public void addAll(ConfirmTagList list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				add(list.get(i));
			}
		}
	}

	public ConfirmTag remove(int i) {
		if (i >= m_size) {
			throw new RuntimeException("Beyond array bounds (" + i + "/" + m_size
					+ ")");
		}
		ConfirmTag rval = m_tags[i];
		m_tags[i] = null;
		// shift
		for (int j = i; j < m_size - 1; j++) {
			m_tags[j] = m_tags[j + 1];
		}
		m_size--;
		return rval;
	}

        /**
         * Orders lists by their tag ids in turn, then by size.
         */
        public int compareTo(ConfirmTagList ctl) {
            // The lists are compared position by position, so [1,2] against [1,3] gives -1. [1,2]
            // against [1,2,5] reaches the size compare and also gives -1, and the same ids in
            // another order compare unequal.
            for (int i = 0; i < size() && i < ctl.size(); i++) {
                int c = get(i).compareTo(ctl.get(i));
                if (c != 0) return c;
            }
            return Integer.compare(size(), ctl.size());
        }
}
