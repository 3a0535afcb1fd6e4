/*
 * Maps unique string keys to objects and tells each listener, in the order listeners were added,
 * of every successful register and unregister. Registering a taken key, or removing or fetching an
 * absent one, throws RegistryException and notifies no one.
 */
package Solrovex.Registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class Registry<Obj>
{
	private List<IRegistryListener<Obj>>	_listeners = new ArrayList<IRegistryListener<Obj>>();
	private HashMap<String, Obj>			_dictionary = new HashMap<String, Obj>();

	public Registry(){}
	
	public void	register(String key, Obj obj) throws RegistryException
	{
		if (_dictionary.containsKey(key))
		{
			throw new RegistryException("Key '" + key + "' already exists.");
		}
		else
		{
			// The map is updated before listeners run, so a listener can already look the new key
			// up.
			_dictionary.put(key, obj);
			
			RegistryEvent<Obj> re = new RegistryEvent<Obj>(key, obj);
			for (IRegistryListener<Obj> rl : _listeners)
			{
				rl.objectRegister(re);
			}
		}
	}
	
	public void	unregister(String key) throws RegistryException
	{
		if (_dictionary.containsKey(key) == false)
		{
			throw new RegistryException("Key '" + key + "' doesn't exist.");
		}
		else
		{
			// remove hands back the stored object, so the event carries the object that just left
			// the registry.
			RegistryEvent<Obj> re = new RegistryEvent<Obj>(key, _dictionary.remove(key));
			for (IRegistryListener<Obj> rl : _listeners)
			{
				rl.objectUnregister(re);
			}
		}
	}
	
	public boolean isRegistered(String key)
	{
		return _dictionary.containsKey(key);
	}
	
	public Obj	getRegisteredObj(String key) throws RegistryException
	{
		if (_dictionary.containsKey(key) == false)
		{
			throw new RegistryException("Key '" + key + "' doesn't exist.");
		}
		else
		{
			return _dictionary.get(key);
		}
	}
	
	public Collection<Obj>	getAllRegisteredObj()
	{
		// This is the map's live values view, so it reflects later register and unregister calls.
		return _dictionary.values();
	}
	
	public void addRegistryListener(IRegistryListener<Obj> rl)
	{
		_listeners.add(rl);
	}
	
	public void removeRegistryListener(IRegistryListener<Obj> rl)
	{
		_listeners.remove(rl);
	}
	
	@Override public String toString()
	{
		String str = "Registry :\n";
		for (String key : _dictionary.keySet())
		{
			str += "   -[Key:'" + key + "';Object:" + _dictionary.get(key).toString() + "]\n";
		}
		return str;
	}
}
