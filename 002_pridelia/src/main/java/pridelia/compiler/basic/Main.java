/*
 * Prints a plan description to standard output: the plan's name, inputs, outputs, operators,
 * parameters and root operators, each section set between dashed rules. printPlan calls
 * printOpList and printParamList, and printOpList calls printOp for each operator. printOp prints
 * each non-empty parameter set through printParamList, which recurses into vararg lists.
 */
package pridelia.compiler.basic;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.PlanDesc;
import pridelia.api.ValueDesc;
import pridelia.api.VariableDesc;

  public class Main {
    public static void printParamList(ParameterDesc[] list ) {
      for (int i = 0; i < list.length; i++) {
        ParameterDesc desc = list[i];
        // The vararg test comes first, so a vararg entry prints its nested list instead of its own
        // value or name.
        if (desc.isVarArg()) { //delegation and management for vararg.
          System.out.println();
          System.out.println("VarArg List of");
          printParamList(desc.getVarArgs());
          System.out.println();
        } else if ( desc instanceof ValueDesc) {
          System.out.println("value: " + ((ValueDesc)desc).getValue());
        } else {
          System.out.print("var: " + ((VariableDesc)desc).getName());
          // The type is printed through its toString, which for NamedTypeDesc is the lower-cased
          // name.
          System.out.print(" of type " + desc.getType());
          if ((((VariableDesc)desc).isSticky())) {
            System.out.print(" isSticky");
          }
          System.out.println();
        }
      }
    }
    public static void printOp(OperatorDesc operator) {
      System.out.println("Operator: " + operator.getName());
      // Each set is printed only when non-empty, and a null array from the operator throws
      // NullPointerException on length. The on-last and error sets are not printed.
      if (operator.getInput().length > 0) {
        System.out.println("InParams: ");
        printParamList(operator.getInput());
      }
      if (operator.getOutput().length > 0) {
        System.out.println("OutParams: ");
        printParamList(operator.getOutput());
      }
      if (operator.getWaitSet().length > 0) {
        System.out.println("WaitSet: ");
        printParamList(operator.getWaitSet());
      }
      if (operator.getAnySet().length > 0) {
        System.out.println("AnySet: ");
        printParamList(operator.getAnySet());
      }
      if (operator.getEnable().length > 0) {
        System.out.println("EnableSet: ");
        printParamList(operator.getEnable());
      }
    }
    public static void printOpList(OperatorDesc[] operators) {
      for (int i = 0; i < operators.length; i++) {
        printOp(operators[i]);
      }
    }

    public static void printPlan(PlanDesc plan) {
      System.out.println("------------------------------------------");
      System.out.println("Plan: " + plan.getName());
      System.out.println("------------------------------------------");
      System.out.println("Input:");
      printParamList(plan.getInput());
      System.out.println("------------------------------------------");
      System.out.println("Output:");
      printParamList(plan.getOutput());
      System.out.println("------------------------------------------");
      System.out.println("Operators:");
      printOpList(plan.getOperators());
      System.out.println("------------------------------------------");
      System.out.println("Params:");
      printParamList(plan.getParameters());
      System.out.println("------------------------------------------");
      System.out.println("RootOperators:");
      printOpList(plan.getRootOps());
      System.out.println("------------------------------------------");
    }
  }
