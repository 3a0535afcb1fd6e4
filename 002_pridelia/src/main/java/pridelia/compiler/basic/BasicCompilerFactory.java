/*
 * Hands each caller a new BasicCompiler bound to the given PrideliaSystem.
 */
package pridelia.compiler.basic;

import pridelia.api.CompilerFactory;
import pridelia.api.PrideliaSystem;

public class BasicCompilerFactory implements CompilerFactory
{
  public pridelia.api.Compiler createCompiler (PrideliaSystem sys)
  {
    return new BasicCompiler(sys);
  }
}
