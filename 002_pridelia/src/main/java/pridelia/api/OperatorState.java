package pridelia.api;

/** 
  * This class allows the operator the opportunity to maintain 
  * state during the execution of a transaction.
  */
public interface OperatorState
{
}
