package prometheus;

import prometheus.graph.BaseNode;

/**
 * Pairs a node with the relation name it stands for. toString gives only that name.
 */
class nodeout { 
	public BaseNode bn;
        public String rel; //which relation this object is

    public String toString(){
        return rel;
    }
   

}
