/*
 * Holds a table of string rows under one fixed column schema: rows are appended in order and read
 * back by row position, and a column can be found by its name through a linear search of the
 * schema.
 */
package prometheus.graph;

import java.util.ArrayList;

public class ResultSet {
    private String[] schema; //the name of each column
    /**
     * Each entry is a String[] laid out in the same column order as schema; addTuple does not
     * check its length.
     */
    private ArrayList tuples; //an ArrayList of String[]

    public ResultSet(String[] schema) {
        this.schema=schema;
        this.tuples=new ArrayList();
    }

    public String[] getSchema() {
        return schema;
    }

    public void addTuple(String[] tuple) {
        tuples.add(tuple);
    }

    public String[] getTuple(int index) {
        return (String[])tuples.get(index);
    }

    public String getElement(int row,int col) {
        String [] t=(String[])tuples.get(row);
        return t[col];
    }

    public String getElement(int row,String attrname) {
        int col=getColIndex(attrname);
        String [] t=(String[])tuples.get(row);
        return t[col];
    }


    public int getRows() {
        return tuples.size();
    }

    public int getCols() {
        return schema.length;
    }

    /**
     * Returns the first column whose name equals attrname exactly, or -1 when no column matches.
     */
    private int getColIndex(String attrname) {
        for(int i=0;i<schema.length;i++)
        {
            if(attrname.equals(schema[i])) return i;
        }
        return -1;
    }

}
