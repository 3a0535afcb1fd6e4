/*
 * Groups the buffered input tuples by one or more attributes and emits one tuple per distinct
 * group, carrying the grouping values and the results of aggregate functions called by reflection.
 * Tuples from in_data are only buffered. The grouping specification arrives as a single tuple on
 * attrs, and whichever of in_data's end of stream or that tuple comes second runs processBuffer
 * under the state lock. Groups come out in the order in which their first member appears in the
 * buffer, and on_final closes out_data with end of stream.
 */
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

import pridelia.api.AttrList;
import pridelia.api.AttrType;
import pridelia.api.ConfirmTagList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.StreamableDataObject;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpGroupby extends Operator
{
   /**
    * attrs stays null until the specification tuple arrives, and inDone marks the end of in_data.
    * Together they decide when grouping runs.
    */
   private class State implements OperatorState
   {
      public OutputArg    outData;

      public ArrayList    buffer;
      public String       attrs;
      public boolean      inDone;
   }

   public QueueDesc[] getInputs()
   {
      QueueDesc[] inputs = new QueueDesc[2];

      inputs[0] = new QueueDesc("in_data",1);
      inputs[1] = new QueueDesc("attrs",  1);

      return inputs;
   }

   public QueueDesc[] getOutputs()
   {
      QueueDesc[] outputs = new QueueDesc[1];

      outputs[0] = new QueueDesc("out_data",1);
      return outputs;
   }

   public void on_init(Transaction tx,
                       InputArgSet  inArgs,
                       OutputArgSet outArgs) throws OperatorException
   {
      State state = new State();

      // No grouping attributes received yet
      state.attrs = null;

      // Get the output arg
      state.outData  = outArgs.getArg("out_data");

      // Create the buffer
      state.buffer = new ArrayList();

      state.inDone = false;

      Lock lock = lockState(tx);
      setState(tx,lock,state);
      unlockState(tx, lock);
   }

   public void on_in_data(Transaction          tx,
                             InputArg        inArg) throws OperatorException
   {
      // The object is read before the lock is taken; only the buffer append needs the lock.
      StreamableDataObject value_sdo = inArg.getObject();

      Lock    lock  = lockState(tx);
      State state = (State)getLockedState(tx,lock);

      //Add the object to the buffer
      state.buffer.add(value_sdo);

      unlockState(tx, lock);
   }

   public void on_in_data_EOS(Transaction tx) throws OperatorException
   {
      Lock lock  = lockState(tx);
      try {
      State state = (State)getLockedState(tx,lock);
      state.inDone = true;
      // Grouping needs both end of stream and the specification; without a specification this
      // waits for on_attrs.
      if(null != state.attrs)
         processBuffer(tx, state);
      } finally {
      unlockState(tx, lock);
      }
   }

   public void on_attrs(Transaction          tx,
                         InputArg        inArg) throws OperatorException
   {
      Lock lock  = lockState(tx);
      try {
      State state = (State)getLockedState(tx,lock);

      if(null != state.attrs)
         throw new OperatorException("Multiple sorting attr tuples recieved");
      // The whole tuple's string form is parsed as the specification, not a single column.
      state.attrs = ((Tuple)inArg.getObject()).toString();

      if(state.inDone)
         processBuffer(tx, state);

      } finally {
      unlockState(tx, lock);
      }
   }

    public void on_attrs_EOS(Transaction tx) {}

   private void processBuffer(Transaction tx, State state) throws OperatorException
   {
      try {
         AttrList new_attr_list = null;
         ArrayList grouping_attributes = new ArrayList();
         ArrayList selection_functions = new ArrayList();

         // The specification is comma-separated. Each entry is either a grouping attribute or
         // "func(param) alias", as in "city, sum(price) total". Because commas split entries, a
         // function parameter cannot contain a comma.
         StringTokenizer token = new StringTokenizer(state.attrs, ",");
         while( token.hasMoreTokens() )
         {
                 String attr_token = token.nextToken();
             // A '(' at position 0 does not count, so such a token is treated as a grouping
             // attribute.
             if( attr_token.indexOf("(") > 0 )   //function
                 selection_functions.add(attr_token.trim());
             else
                 grouping_attributes.add(attr_token.trim());
         }

         //First, iterate through all the tuples, and determine unique group tuples
         HashSet uniqueGroups = new HashSet();
      // Quadratic pass: each tuple's key is built, and unless that key was seen before, the whole
      // buffer is scanned for its members. For example, tuples (A,2), (B,5), (A,3) grouped by city
      // with sum(price) give group A with parameter values [2,3], then group B with [5].
      outer_loop:
         for(int i = 0; i < state.buffer.size(); i++)
         {
             ArrayList group_value = new ArrayList();

             Tuple tupleA = (Tuple) state.buffer.get(i);
             int j;
             // The key is the list of String.valueOf of each grouping value, so values with equal
             // text fall into the same group.
             for( j=0; j<grouping_attributes.size(); j++ )
                group_value.add(String.valueOf(tupleA.getValue(grouping_attributes.get(j).toString())));

             // The HashSet compares ArrayList keys element by element, so two equal key lists
             // count as one group.
             if( uniqueGroups.contains(group_value) ) {  //checking against duplicate
                continue outer_loop;
            }

             // put unique group id to hash
             ConfirmTagList unionTags = new ConfirmTagList();
             uniqueGroups.add(group_value);

             ArrayList group_tuples = new ArrayList();
             for( j=0; j<state.buffer.size(); j++ )
             {
                ArrayList group_values_j = new ArrayList();
                int k;
                for( k=0; k<grouping_attributes.size(); k++ )
                        group_values_j.add(String.valueOf(((Tuple)state.buffer.get(j)).getValue(grouping_attributes.get(k).toString())));

                if( group_value.equals(group_values_j) )  //same group found
                {
                   // The confirm tags of all members are merged, skipping null lists; an empty
                   // union is stored as null at the end.
                   ConfirmTagList tags = ((Tuple)state.buffer.get(j)).getConfirmTagList();
                   if (tags != null)
                      unionTags.addAll(tags);

                   group_tuples.add(state.buffer.get(j));
                }
             }

             Tuple new_tuple;
             Object[] values = new Object[grouping_attributes.size() + selection_functions.size()];
             String   new_attr = "";
             int n = 0;
             for( j=0; j<grouping_attributes.size(); j++ )
             {
                new_attr += (0 < n ? ", " : "") + grouping_attributes.get(j).toString() +
                        " " + AttrType.typeAsString(tupleA.getAttrList().findAttr(grouping_attributes.get(j).toString()).getType());
                // Grouping values and attribute types are taken from the group's first member,
                // tupleA.
                values[n++] = tupleA.getValue(grouping_attributes.get(j).toString());
             }
             for( j=0; j<selection_functions.size(); j++ )
             {
                 String selection_function_name = selection_functions.get(j).toString();
                 int    start_param = selection_function_name.indexOf("(");
                 int    end_param   = selection_function_name.indexOf(")");
                 String function_name   = selection_function_name.substring(0, start_param).trim();
                 String parameter_name  = selection_function_name.substring(start_param+1, end_param).trim();
                 String new_parameter   = selection_function_name.substring(end_param+1, selection_function_name.length()).trim();
                 if( 1 > function_name.length() ||
                         1 > parameter_name.length() ||
                         1 > new_parameter.length()
                   )
                    throw new OperatorException("Groupby function and alias [" + selection_function_name + "] does not make sense.");

                 //call this function by reflection. Functions must take in an ArrayList as parameter
                 //and return an equivalent type of Java Object.
                 int index = function_name.lastIndexOf(".");
                 // A dotted name is split at its last dot, so "pkg.Stats.avg" calls method avg of
                 // class pkg.Stats; a name with no dot is looked up in class Functions.
                 String className = index > 0 ? function_name.substring(0, index) : "Functions";
                 String funcName = index > 0 ? function_name.substring(index + 1, function_name.length()) : function_name.substring(0, function_name.length());
                 Class c = Class.forName(className);


                 ArrayList function_params = new ArrayList();
                 Object    result;

                 for( int k=0; k<group_tuples.size(); k++ )
                 {
                     function_params.add(((Tuple)group_tuples.get(k)).getValue(parameter_name));
                 }

                 // The method is looked up by the exact parameter type ArrayList. The Class object
                 // is passed as the receiver, which invoke ignores only for static methods, so the
                 // function must be static.
                 result = c.getMethod(funcName, function_params.getClass()).invoke(c, function_params);
                 new_attr += (0 < n ? ", " : "") + new_parameter;
                 // Double and Integer results are declared as number, and any other type is
                 // declared as char.
                 if( result instanceof Double || result instanceof Integer )
                 {
                     new_attr = new_attr + " number";
                 } else {
                     new_attr = new_attr + " char";
                 }

                 // The result is stored as its string form; a null result throws here and is
                 // reported by the catch below.
                 values[n++] = result.toString();
             }         //of handling selection functions

             // create the tuple with only the required attributes and the groupby function
             if(null == new_attr_list) // first time here
                 new_attr_list = new AttrList(new_attr);

             // The attribute list is built from the first group's text and reused for every later
             // group, so those groups keep the first group's types.
             new_tuple = new Tuple(new_attr_list, values);
             new_tuple.setConfirmTagList((unionTags.size() > 0 ? unionTags : null));

             state.outData.putObject(tx,new_tuple) ;
          }
      }
      catch( Exception e )
      {
         // Every failure, including an unknown class or method, is printed and then rethrown
         // together with the specification.
         e.printStackTrace();
         throw new OperatorException(e, "Groupby failed for [" + state.attrs + "]: " + e);
      }
   }

   /**
    * Ends out_data; if no specification ever arrived, no group tuples precede this end of stream.
    */
   public void on_final(Transaction tx) throws OperatorException
   {
      Lock lock = lockState(tx);
      State state = (State)getLockedState(tx,lock);

      //write out our EOS
      state.outData.putEOS(tx);
      unlockState(tx, lock);
   }
}
