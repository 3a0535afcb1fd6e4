/*
 * Bundles a graph root node with its text and relation results.
 */
package prometheus;

import prometheus.graph.BaseNode;

import pridelia.api.Relation;

public class GraphAndResult {

public BaseNode graph;
public String result;
public Relation relResult; // for prometheus use
	
}
