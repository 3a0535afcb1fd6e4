/*
 * Describes a fixed named variable: a parameter with a type, a sticky flag and the operators that
 * produce and consume it. Constructors without a type fall back through the superclass to the
 * "unknown" type. Those without operator lists start with empty arrays rather than null. Equality
 * compares names only.
 */
package pridelia.compiler.basic;

import java.util.Map;

import pridelia.api.OperatorDesc;
import pridelia.api.TypeDesc;
import pridelia.api.VariableDesc;

  class BasicVariableDesc extends BasicParameterDesc implements VariableDesc {
    protected String m_name;
    protected boolean m_sticky;
    protected OperatorDesc[] m_producers;
    protected OperatorDesc[] m_consumers;

    /**
     * No constructor here sets these flags, so both read false.
     */
    protected boolean m_isPlanInput = false;
    protected boolean m_isPlanOutput = false;

    BasicVariableDesc(String name) {
      this(name, new OperatorDesc[0], new OperatorDesc[0]);
    }

    BasicVariableDesc(TypeDesc type, String name) {
      this(type, name, new OperatorDesc[0], new OperatorDesc[0]);
    }

    BasicVariableDesc(String name, OperatorDesc[] producers,
        OperatorDesc[] consumers) { this(name, producers, consumers, false); }

    BasicVariableDesc(TypeDesc type, String name, OperatorDesc[] producers,
        OperatorDesc[] consumers) {
      this(type, name, producers, consumers, false);
    }

    BasicVariableDesc(String name, boolean sticky) {
      this(name, new OperatorDesc[0], new OperatorDesc[0], sticky);
    }

    BasicVariableDesc(TypeDesc type, String name, boolean sticky) {
      this(type, name, new OperatorDesc[0], new OperatorDesc[0], sticky);
    }

    /**
     * There is no TypeDesc argument, so the implicit superclass constructor assigns the "unknown"
     * type.
     */
    BasicVariableDesc(String name, OperatorDesc[] producers,
                      OperatorDesc[] consumers, boolean sticky) {
      m_name = name;
      m_producers = producers;
      m_consumers = consumers;
      m_sticky = sticky;
    }

    BasicVariableDesc(TypeDesc type, String name, OperatorDesc[] producers,
		      OperatorDesc[] consumers, boolean sticky ) {
      super(type);
      m_name = name;
      m_producers = producers;
      m_consumers = consumers;
      m_sticky = sticky;
    }

    public String getName() { return m_name; }
    public boolean isSticky() { return m_sticky; }
    public OperatorDesc[] getProducers() { return m_producers; }
    public OperatorDesc[] getConsumers() { return m_consumers; }

    /**
     * An argument that is not a VariableDesc fails the cast and returns false. If the other object
     * or its name is null, the NullPointerException branch returns true only when this variable's
     * name is also null. So two unnamed variables are equal, while a variable named "x" compared
     * with null or with an unnamed one gives false.
     */
    public boolean equals(Object obj) {
      VariableDesc var;
      try {
          var = (VariableDesc)obj;
      } catch (ClassCastException e) { return false; }
      try {
          return var.getName().equals(m_name);
      } catch (NullPointerException e) {
          return m_name == null;
      }
    }

    public Map getMetadata() { throw new Error("Not implemented."); }

    public boolean isPlanInput() {
      return m_isPlanInput;
    }

    public boolean isPlanOutput() {
      return m_isPlanOutput;
    }
  }
