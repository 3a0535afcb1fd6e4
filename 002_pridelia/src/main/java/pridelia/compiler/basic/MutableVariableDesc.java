/*
 * Builds a named variable description that can be renamed and given producer and consumer
 * operators after construction, with an optional type, sticky flag and metadata. The operator
 * getters copy the lists into new arrays on each call. Plan input and output are one-way flags
 * switched on by makePlanInput and makePlanOutput. Equality and hashing both use the name alone.
 */
package pridelia.compiler.basic;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import pridelia.api.OperatorDesc;
import pridelia.api.TypeDesc;
import pridelia.api.VariableDesc;

  class MutableVariableDesc extends MutableParameterDesc implements VariableDesc, Serializable {
    protected String m_name;
    protected boolean m_sticky;
    protected Vector m_producers;
    protected Vector m_consumers;
    protected boolean m_isPlanInput;
    protected boolean m_isPlanOutput;
    /**
     * Only the constructor taking a type, name and map sets this; otherwise it stays null.
     */
    protected Map m_metadata;

    /**
     * Every constructor builds both operator lists, so add calls never meet a null list. When not
     * given, sticky defaults to false and name and type to null.
     */
    MutableVariableDesc() {
      m_producers = new Vector();
      m_consumers = new Vector();
    }

    MutableVariableDesc(String name){
      m_producers = new Vector();
      m_consumers = new Vector();
      m_name = name;
    }

    MutableVariableDesc(TypeDesc type, String name) {
      m_producers = new Vector();
      m_consumers = new Vector();
      setType(type);
      m_name = name;
    }

    MutableVariableDesc(TypeDesc type, String name, Map meta) {
      m_producers = new Vector();
      m_consumers = new Vector();
      setType(type);
      m_name = name;
      m_metadata = meta;
    }

    MutableVariableDesc(String name, boolean sticky) {
      m_producers = new Vector();
      m_consumers = new Vector();
      m_name = name;
      m_sticky = sticky;
    }

    MutableVariableDesc(TypeDesc type, String name, boolean sticky) {
      m_producers = new Vector();
      m_consumers = new Vector();
      setType(type);
      m_name = name;
      m_sticky = sticky;
    }

    public boolean isSticky() { return m_sticky; }
    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }
    /**
     * A missing table yields a new empty Hashtable on each call that is never stored, so writes to
     * it are lost.
     */
    public Map getMetadata() { return (m_metadata != null ? m_metadata : new Hashtable()); }
    public OperatorDesc[] getProducers() { return CastingEngine.toOperatorList(m_producers.toArray()); }
    public void addProducer(OperatorDesc producer) { m_producers.add(producer); }
    public OperatorDesc[] getConsumers() { return CastingEngine.toOperatorList(m_consumers.toArray()); }
    public void addConsumer(OperatorDesc consumer) { m_consumers.add(consumer); }

    /**
     * Equality is by name only, matching BasicVariableDesc, so a mutable and a fixed variable with
     * the same name compare equal; hashCode follows the name too.
     */
    public boolean equals(Object obj){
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

    public int hashCode() {
      // Unnamed variables hash to 0, matching equals, which treats two unnamed variables as equal.
      return (m_name == null) ? 0 : m_name.hashCode();
    }

    public void makePlanInput() {
      m_isPlanInput = true;
    }

    public boolean isPlanInput() {
      return m_isPlanInput;
    }

    public void makePlanOutput() {
      m_isPlanOutput = true;
    }

    public boolean isPlanOutput() {
      return m_isPlanOutput;
    }
  }
