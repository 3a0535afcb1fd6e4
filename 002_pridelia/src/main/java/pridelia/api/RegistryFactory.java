package pridelia.api;

import java.io.FileNotFoundException;

/** 
  * This interface allows various registries to be plugged in 
  * to this system.
  */
public interface RegistryFactory {

	/**
	  * Creates a Registry object for the system.
	  * @param   sys the PrideliaSystem object associated
	  * with the registry.
	  * @param   regLocation the location of the registry to use.
	  * @return  a Registry object for the system.
	  * @exception FileNotFoundException thrown if the registry
	  * could not be opened for reading.
	  */
	public Registry createRegistry(PrideliaSystem sys, String regLocation)
		throws FileNotFoundException;
	
	/**
	  * Creates a an empty registry object for the system.
	  * @param   sys the PrideliaSystem object associated
	  * with the registry.
	  * @return  a Registry object for the system.
	  */
	public Registry createRegistry(PrideliaSystem sys);
}
