/*
 * A mutable int holder, starting at zero, that can be passed by reference and updated in place.
 */
package pridelia.compiler.basic;

   class IntCont {
      public int value = 0;
   }
