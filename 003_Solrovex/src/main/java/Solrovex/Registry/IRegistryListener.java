/*
 * Registry calls these after each successful register or unregister.
 */
package Solrovex.Registry;

public interface IRegistryListener<Obj>
{
	public	abstract void objectRegister(RegistryEvent<Obj> re);
	public	abstract void objectUnregister(RegistryEvent<Obj> re);
}
