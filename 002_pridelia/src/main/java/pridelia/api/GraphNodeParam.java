/*
 * Describes one named parameter of a graph node with five flags, all false until set. The flags
 * are independent, and no setter checks them against one another, so any combination can be
 * stored.
 */
package pridelia.api;

import java.io.Serializable;

/**
 * A named input or output parameter of a graph node.
 *
 */
public class GraphNodeParam implements Serializable {

    protected String m_name;
    /**
     * Each flag has one getter and one setter; the name is fixed at construction.
     */
    protected boolean m_static = false;
    protected boolean m_planInput = false;
    protected boolean m_planOutput = false;
    protected boolean m_streaming = false;
    protected boolean m_vararg = false;

    public GraphNodeParam(String name) {
    	m_name = name;
    }

    public String getName() {
    	return m_name;
    }

    public boolean isStatic() {
        return m_static;
    }

    public boolean isPlanInput() {
        return m_planInput;
    }

    public boolean isPlanOutput() {
        return m_planOutput;
    }

    public boolean isStreaming() {
        return m_streaming;
    }

    public boolean isVararg() {
        return m_vararg;
    }

    public void setStatic(boolean isStatic) {
        m_static = isStatic;
    }

    public void setPlanInput(boolean isPlanInput) {
        m_planInput = isPlanInput;
    }

    public void setPlanOutput(boolean isPlanOutput) {
        m_planOutput = isPlanOutput;
    }

    public void setStreaming(boolean isStreaming) {
        m_streaming = isStreaming;
    }

    public void setVararg(boolean isVararg) {
        m_vararg = isVararg;
    }
}
