package prometheus;

class intnd{
    
    public String id;
    public String dottyid; //names in some cases for graphviz dotty - identifier for node
    
    /**
     * Equality is by id only. Any object that is not an intnd, or has a null id, compares as
     * unequal. hashCode is not overridden to match.
     */
    public boolean equals(Object obj) {
		try {
			if (!((intnd) obj).id.equals(this.id)) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
    }


}
