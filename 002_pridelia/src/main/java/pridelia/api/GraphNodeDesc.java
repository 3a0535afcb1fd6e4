/*
 * Describes one graph operation by name, with input and output parameter arrays. The arrays are
 * kept as passed, and setName lets the name change afterwards.
 */
package pridelia.api;

import java.io.Serializable;

/**
 * Represents a vertex in a graph of operations connected by output dependencies.
 *
 */
public class GraphNodeDesc implements Serializable {

    protected String m_name;
    protected GraphNodeParam m_inputs[];
    protected GraphNodeParam m_outputs[];

    public GraphNodeDesc(String name, GraphNodeParam inputs[], GraphNodeParam outputs[]) {
	m_name = name;
	m_inputs = inputs;
	m_outputs = outputs;
    }

    public String getName() { return m_name; }

    public GraphNodeParam[] getInputs() { return m_inputs; }

    public GraphNodeParam[] getOutputs() { return m_outputs; }

    public void setName(String name) {
        m_name = name;
    }
}
