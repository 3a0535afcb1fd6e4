import pridelia.api.Tuple;

/**
 * An Env that wraps a single tuple.
 */
public class SelectEnv implements Env {
	
	/**
	 * The single tuple this environment exposes.
	 */
	Tuple  tuple;
	
	public SelectEnv(Tuple tuple) {
		this.tuple = tuple; 
	}
	
	public Tuple getTuple() {
		return tuple; 
	}
	
}
