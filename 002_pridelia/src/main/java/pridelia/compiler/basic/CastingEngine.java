/*
 * Converts the Object arrays that Vector.toArray produces into typed descriptor arrays, which the
 * mutable descriptor getters use.
 */
package pridelia.compiler.basic;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.VariableDesc;

  class CastingEngine {
    public static ParameterDesc [] toParameterList(Object[] items){
      // The result has the same length as the input. An element of the wrong type prints a message
      // and leaves null in its slot, so callers can receive nulls. A null element casts without
      // error and also stays null.
      ParameterDesc[] out = new ParameterDesc[items.length];
      for (int i = 0; i < items.length; i ++) {
        try {
          out[i] = (ParameterDesc)items[i];
        } catch (java.lang.ClassCastException e){
          System.out.println("ParameterDesc is not a superclass of " + items[i].getClass());
        }
      }
      return out;
    }
    public static OperatorDesc [] toOperatorList(Object[] items) {
      OperatorDesc[] out = new OperatorDesc[items.length];
      for (int i = 0; i < items.length; i ++) {
        try {
          out[i] = (OperatorDesc)items[i];
        } catch (java.lang.ClassCastException e ){
          System.out.println("OperatorDesc is not a superclass of " + items[i].getClass());
        }
      }
      return out;
    }
    public static VariableDesc [] toVariableList(Object[] items) {
      VariableDesc[] out = new VariableDesc[items.length];
      for (int i = 0; i < items.length; i ++) {
        try {
          out[i] = (VariableDesc)items[i];
        } catch (java.lang.ClassCastException e ) {
          System.out.println("VariableDesc is not a superclass of " + items[i].getClass());
        }
      }
      return out;
    }
  }
