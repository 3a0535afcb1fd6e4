package Solrovex.Widget.chart;

/**
 * Pairs a label with one value of type T; both are fixed at construction.
 */
public class Serie<T> {

	private String _label; // Label of the serie
	private T _data; 	     // Data of the serie

	public Serie(String label, T data){
		this._label = label;
		this._data  = data;
	}

	public String getLabel(){ return(this._label); }
	public T getValue(){ return(this._data); }

}
