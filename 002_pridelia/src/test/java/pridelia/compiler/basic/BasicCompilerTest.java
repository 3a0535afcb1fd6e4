/*
 * Compiles plan text with the basic compiler and checks the PlanDesc it produces. This covers
 * names, metadata, inputs and outputs, $-options, var-arg groups, sticky ^ variables, the WAIT,
 * WAIT_ANY, ENABLE, ON_LAST and ERROR clauses, and the _init root. Helpers find an operator by
 * name and turn parameters into variable names; name casts its argument, so it only suits variable
 * parameters. Further tests check error causes that carry line numbers, compileFile's check of the
 * plan name against the file name, printPlan on a plan with an error handler, and set equality of
 * variable descriptions.
 */
package pridelia.compiler.basic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pridelia.api.Compiler;
import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.PlanDesc;
import pridelia.api.PrideliaException;
import pridelia.api.ValueDesc;
import pridelia.api.VariableDesc;

class BasicCompilerTest {

  /**
   * JUnit makes a new test instance for each test, so each test gets its own compiler.
   */
  private final Compiler compiler = new BasicCompilerFactory().createCompiler(null);

  private static OperatorDesc op(PlanDesc plan, String name) {
    for (OperatorDesc op : plan.getOperators()) {
      if (op.getName().equals(name)) return op;
    }
    // fail throws, so the value it returns is never used; the return statement only satisfies the
    // Java compiler.
    return fail("no operator " + name);
  }

  private static String name(ParameterDesc p) {
    // Throws ClassCastException if the parameter is a constant rather than a variable.
    return ((VariableDesc) p).getName();
  }

  private static Set<String> names(ParameterDesc[] ps) {
    Set<String> s = new HashSet<>();
    for (ParameterDesc p : ps) s.add(name(p));
    return s;
  }

  @Test
  void compilesEveryClauseOfThePlanLanguage() throws Exception {
    PlanDesc plan = compiler.compileText(
        "/* every clause */\n"
        + "PLAN demo {\n"
        + "  INPUT: stream emp { source = \"db\" }, stream dept\n"
        + "  OUTPUT: stream result\n"
        + "  OPTIONS: src = \"emp\"\n"
        + "  METADATA: owner.name = \"a\\tb\" + \"\\\"c\\\"\"\n"
        + "  BODY {\n"
        + "    project($src, \"name|dept\" : names)\n"
        + "    sub/join((names, ^dept), \"x\" : result, _) { WAIT: names WAIT_ANY: dept\n"
        + "      ENABLE: done ON_LAST: last ERROR: log(: failed) METADATA: cost = \"2\" }\n"
        + "    emit(: done)\n"
        + "  }\n"
        + "}\n");

    assertEquals("demo", plan.getName());
    // The METADATA value joins two strings with + and decodes the \t and \" escapes, giving a, a
    // tab, b, then "c" in quotes.
    assertEquals("a\tb\"c\"", plan.getMetadata().get("owner.name"));
    ParameterDesc[] in = plan.getInput();
    assertEquals(Arrays.asList("emp", "dept"), Arrays.asList(name(in[0]), name(in[1])));
    assertEquals("stream", in[0].getType().getName());
    assertEquals("db", ((VariableDesc) in[0]).getMetadata().get("source"));
    assertEquals(Set.of("result"), names(plan.getOutput()));

    // $src is looked up in OPTIONS; a string stays a constant
    OperatorDesc project = op(plan, "project");
    assertEquals("emp", name(project.getInput()[0]));
    assertEquals("name|dept", ((ValueDesc) project.getInput()[1]).getValue());

    OperatorDesc join = op(plan, "sub/join");
    // The parenthesized (names, ^dept) becomes one var-arg input whose second member is made
    // sticky by ^.
    ParameterDesc group = join.getInput()[0];
    assertTrue(group.isVarArg());
    assertEquals("names", name(group.getVarArgs()[0]));
    assertTrue(((VariableDesc) group.getVarArgs()[1]).isSticky());
    assertEquals(2, join.getOutput().length);
    assertEquals("result", name(join.getOutput()[0]));
    // An output written as _ is a placeholder, not a variable.
    assertFalse(join.getOutput()[1] instanceof VariableDesc);
    // WAIT fills the wait set and WAIT_ANY fills the any set.
    assertEquals(Set.of("names"), names(join.getWaitSet()));
    assertEquals(Set.of("dept"), names(join.getAnySet()));
    assertEquals(Set.of("done"), names(join.getEnable()));
    assertEquals(Set.of("last"), names(join.getOnLast()));
    // the ERROR handler is an operator of its own, waiting on the owner's error variable
    assertEquals(1, join.getError().length);
    assertTrue(names(op(plan, "log").getWaitSet()).contains(join.getError()[0].getName()));

    // the single root is _init, which the operators without variable inputs wait on
    assertEquals(1, plan.getRootOps().length);
    assertEquals(Set.of("_init"), names(plan.getRootOps()[0].getEnable()));
    assertEquals(Set.of("_init"), names(op(plan, "emit").getWaitSet()));
    assertFalse(names(project.getWaitSet()).contains("_init"));
    // The plan's parameters are its inputs, its outputs and the variables between operators; _init
    // and the error variable are not among them.
    assertEquals(Set.of("emp", "dept", "names", "result", "done", "failed"),
                 names(plan.getParameters()));
  }

  @Test
  void operatorWithOnlyConstantInputsWaitsOnInitOnce() throws Exception {
    PlanDesc plan = compiler.compileText(
        "PLAN c { OUTPUT: stream x BODY { constant(\"a|b\" : x) } }");
    // The single constant input leaves no variable to wait on, so the wait set holds only _init.
    VariableDesc[] waits = op(plan, "constant").getWaitSet();
    assertEquals(1, waits.length);
    assertEquals("_init", waits[0].getName());
  }

  @Test
  void badPlanTextGivesPrideliaExceptionNamingTheLine() {
    // The cases are a parse error, a bad character, an unterminated string, $x with no OPTIONS, $x
    // missing from the OPTIONS, and a string where an output variable must go.
    String[][] cases = {
      // plan text, cause class, expected part of the cause's message
      {"PLAN p {\n BODY {\n f(a b : c)\n } }", "ParseException", "line 3"},
      {"PLAN p {\n BODY { f(a # : c) } }", "TokenMgrError", "line 2"},
      {"PLAN p {\n BODY { f(\"open : c) } }", "TokenMgrError", "line 2"},
      {"PLAN p { BODY {\n f($x : c) } }", "ParseException", "$x at line 2"},
      {"PLAN p { OPTIONS: y = \"z\" BODY {\n f($x : c) } }", "ParseException", "$x at line 2"},
      {"PLAN p { BODY {\n f(a : \"c\") } }", "ParseException", "line 2"},
    };
    for (String[] c : cases) {
      PrideliaException e = assertThrows(PrideliaException.class, () -> compiler.compileText(c[0]));
      // The root cause is the parser's or the tokenizer's own error, whose class name and
      // line-bearing message are checked.
      Throwable cause = e.getRootThrowable();
      assertEquals(c[1], cause.getClass().getSimpleName(), c[0]);
      assertTrue(cause.getMessage().contains(c[2]), cause.getMessage());
    }
  }

  @Test
  void compileFileChecksTheNameAgainstTheFileName(@TempDir Path dir) throws Exception {
    Path dotted = dir.resolve("demo.plan");
    Files.writeString(dotted, "PLAN demo { BODY { emit(: x) } }");
    // For a file named name.plan, the PlanDesc name keeps the extension; a file without one keeps
    // its bare name.
    assertEquals("demo.plan", compiler.compileFile(dotted.toString()).getName());

    Path bare = dir.resolve("other");
    Files.writeString(bare, "PLAN other { BODY { emit(: x) } }");
    assertEquals("other", compiler.compileFile(bare.toString()).getName());

    Path wrong = dir.resolve("wrong.plan");
    Files.writeString(wrong, "PLAN demo { BODY { emit(: x) } }");
    // A plan name that differs from the file name is rejected.
    assertThrows(PrideliaException.class, () -> compiler.compileFile(wrong.toString()));
    // The name matches this time, but a stray # after the plan still makes compiling fail.
    Files.writeString(wrong, "PLAN wrong { BODY { emit(: x) } } #");
    assertThrows(PrideliaException.class, () -> compiler.compileFile(wrong.toString()));
  }

  @Test
  void printPlanAndVariableSetsTakeErrorVariables() throws Exception {
    PlanDesc plan = compiler.compileText(
        "PLAN e { BODY { f(: x) { ERROR: log(:) } g(x :) } }");
    PrintStream out = System.out;
    // printPlan's output goes to a null stream so it stays out of the test log.
    System.setOut(new PrintStream(OutputStream.nullOutputStream()));
    try {
      Main.printPlan(plan);
    } finally {
      System.setOut(out);
    }
    Set<VariableDesc> vars = new HashSet<>();
    vars.add(new MutableVariableDesc("x"));
    vars.add(new MutableVariableDesc("x"));
    // Two MutableVariableDesc with the same name collapse to one set element, so equals and
    // hashCode go by name.
    assertEquals(1, vars.size());
  }
}
