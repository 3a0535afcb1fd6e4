import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

import pridelia.api.OperatorException;
import pridelia.api.Tuple;

/*
    OpDbappend creates the table only if it does not already exist.
*/
public class OpDbappend extends OpDbexport {

    /**
    creates the table in the database if necessary
    overrides the superclass createTable
    @param s the state of the current active run of THIS operator
    @param t a tuple of the input incoming on Queue "in"
    */
    protected void createTable(OpDbexport.State s, Tuple t) throws OperatorException {
	try {
	    // create the table only if no table of that name exists
	    DatabaseMetaData dmd = s.conn.getMetaData();
	    // Null catalog, schema and type filters mean a table with the upper-cased name in any
	    // schema counts as existing.
	    ResultSet rs = dmd.getTables( null, null, s.relname.toUpperCase(), null );
	    // An existing table is kept, and export appends to it.
	    if( !rs.next() ) { // table does not exist
		// create table
		String query = createTableQuery(s,t);
		Statement stat = s.conn.createStatement();
		// execute query and close it
		stat.executeUpdate(query); stat.close();
	    }
	    rs.close();
	} catch (Exception ex) { throw new OperatorException(ex.toString()); }
    }
}
