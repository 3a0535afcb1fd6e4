/*
 * Key and object that Registry hands to its listeners on register and unregister.
 */
package Solrovex.Registry;

public class RegistryEvent<Obj>
{
	private String	_key = null;
	private Obj		_object = null;
	
	public RegistryEvent(String k, Obj obj)
	{
		this._key = k;
		this._object = obj;
	}
	
	public String getKey()
	{
		return _key;
	}
	
	public Obj	getObject()
	{
		return _object;
	}
}
