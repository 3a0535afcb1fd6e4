/*
 * Compiler passes that rewrite a mutable plan description in place. elaborateParams scans the
 * plan's input and output parameters, then each operator's inputs and outputs. It merges every
 * variable name into one MutableVariableDesc that records its plan role and the operators that
 * produce and consume it, and then adds them all to the plan. addUnderscoreInit uses findRootOps
 * to pick the operators with no variable inputs and makes them wait on a new void variable
 * "_init". It then adds an "_init" operator, registered as a root op, that enables that variable.
 */
package pridelia.compiler.basic;

import java.util.Hashtable;
import java.util.Vector;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.PlanDesc;
import pridelia.api.ValueDesc;
import pridelia.api.VariableDesc;

class ParserHelper
{
    static boolean verify(PlanDesc plan)
    {
        return true;
    }

    static boolean elaborateParams(MutablePlanDesc plan)
    {
        // Keyed by variable name: the first occurrence of a name creates its descriptor and fixes
        // its type, and later occurrences only add roles. A name that is a plan input and is also
        // read by an operator therefore ends up as one entry carrying both marks.
        Hashtable vars = new Hashtable();
        {
            // Plan inputs are scanned first, so when a name is also used by an operator its type
            // comes from the plan parameter.
            ParameterDesc inputs[] = plan.getInput();
            for (int i = 0; i < inputs.length; i++) {
                ParameterDesc pdesc = inputs[i];
                if (pdesc.isVarArg()) {
                    // Each vararg element is cast to VariableDesc, so plan vararg elements must be
                    // variables; the type comes from the enclosing vararg descriptor, not from the
                    // element.
                    ParameterDesc pdescs[] = pdesc.getVarArgs();
                    for (int j = 0; j < pdescs.length; j++) {
                        String vname = ((VariableDesc)pdescs[j]).getName();
                        MutableVariableDesc var = 
                            (MutableVariableDesc)vars.get(vname);
                        if (var == null) {
                            var = new MutableVariableDesc();
                            var.setName(vname);
                            var.setType(pdesc.getType());
                            vars.put(vname, var);
                        }
                        // The mark is applied even when the entry already existed, so a repeated
                        // name is simply marked again.
                        var.makePlanInput();
                    }
                } else {
                    String vname = ((VariableDesc)pdesc).getName();
                    MutableVariableDesc var = 
                        (MutableVariableDesc)vars.get(vname);
                    if (var == null) {
                        var = new MutableVariableDesc();
                        var.setName(vname);
                        var.setType(pdesc.getType());
                        vars.put(vname, var);
                    }
                    var.makePlanInput();
                }
            }
        }

        {
            // Outputs are scanned after inputs, so a name listed in both becomes one descriptor
            // marked as both plan input and plan output.
            ParameterDesc outputs[] = plan.getOutput();
            for (int i = 0; i < outputs.length; i++) {
                ParameterDesc pdesc = outputs[i];
                if (pdesc.isVarArg()) {
                    ParameterDesc pdescs[] = pdesc.getVarArgs();
                    for (int j = 0; j < pdescs.length; j++) {
                        String vname = ((VariableDesc)pdescs[j]).getName();
                        MutableVariableDesc var = 
                            (MutableVariableDesc)vars.get(vname);
                        if (var == null) {
                            var = new MutableVariableDesc();
                            var.setName(vname);
                            var.setType(pdesc.getType());
                            vars.put(vname, var);
                        }
                        var.makePlanOutput();
                    }
                } else {
                    String vname = ((VariableDesc)pdesc).getName();
                    MutableVariableDesc var = 
                        (MutableVariableDesc)vars.get(vname);
                    if (var == null) {
                        var = new MutableVariableDesc();
                        var.setName(vname);
                        var.setType(pdesc.getType());
                        vars.put(vname, var);
                    }
                    var.makePlanOutput();
                }
            }
        }

        {
            // Operators are cast to MutableOperatorDesc, so the plan must hold mutable operators.
            // An operator that reads one variable through two parameters is passed to addConsumer
            // twice.
            OperatorDesc ops[] = plan.getOperators();
            for (int i = 0; i < ops.length; i++) {
                MutableOperatorDesc op = (MutableOperatorDesc)ops[i];
                ParameterDesc inputs[] = op.getInput();
                ParameterDesc outputs[] = op.getOutput();

                for (int j = 0; j < inputs.length; j++) {
                    ParameterDesc pdesc = inputs[j];
                    if (pdesc.isVarArg()) {
                        ParameterDesc pdescs[] = pdesc.getVarArgs();
                        for (int k = 0; k < pdescs.length; k++) {
                            ParameterDesc intermPdesc = pdescs[k];
                            // Literal values are not variables and get no consumer entry.
                            if (intermPdesc instanceof ValueDesc) {
                                continue;
                            }

                            MutableVariableDesc intermVar =
                                (MutableVariableDesc)intermPdesc;
                            String vname = intermVar.getName();
                            MutableVariableDesc var = 
                                (MutableVariableDesc)vars.get(vname);
                            if (var == null) {
                                var = new MutableVariableDesc();
                                var.setName(vname);
                                var.setType(intermVar.getType());
                                vars.put(vname, var);
                            }
                            var.addConsumer(op);
                        }
                    } else if (!(pdesc instanceof ValueDesc)) {
                        MutableVariableDesc intermVar = 
                            (MutableVariableDesc)pdesc;
                        String vname = intermVar.getName();
                        MutableVariableDesc var = 
                            (MutableVariableDesc)vars.get(vname);
                        if (var == null) {
                            var = new MutableVariableDesc();
                            var.setName(vname);
                            var.setType(intermVar.getType());
                            vars.put(vname, var);
                        }
                        var.addConsumer(op);
                    }
                }

                for (int j = 0; j < outputs.length; j++) {
                    ParameterDesc pdesc = outputs[j];
                    if (pdesc.isVarArg()) {
                        ParameterDesc pdescs[] = pdesc.getVarArgs();
                        for (int k = 0; k < pdescs.length; k++) {
                            ParameterDesc intermPdesc = pdescs[k];
                            // Outputs test for VariableDesc rather than excluding ValueDesc, so
                            // any element that is not a variable is skipped.
                            if (!(intermPdesc instanceof VariableDesc)) {
                                continue;
                            }

                            MutableVariableDesc intermVar = 
                                (MutableVariableDesc)intermPdesc;
                            String vname = intermVar.getName();
                            MutableVariableDesc var = 
                                (MutableVariableDesc)vars.get(vname);
                            if (var == null) {
                                var = new MutableVariableDesc();
                                var.setName(vname);
                                var.setType(intermVar.getType());
                                vars.put(vname, var);
                            }
                            var.addProducer(op);
                        }
                    } else if (pdesc instanceof VariableDesc) {
                        MutableVariableDesc intermVar = 
                            (MutableVariableDesc)pdesc;
                        String vname = intermVar.getName();
                        MutableVariableDesc var = 
                            (MutableVariableDesc)vars.get(vname);
                        if (var == null) {
                            var = new MutableVariableDesc();
                            var.setName(vname);
                            var.setType(intermVar.getType());
                            vars.put(vname, var);
                        }
                        var.addProducer(op);
                    }
                }
            }
        }


        // Hashtable values come back in no defined order, so the order of the added parameters is
        // not tied to declaration order.
        plan.addParameters
            (CastingEngine.toParameterList(vars.values().toArray()));

        return true;
    }

    static boolean checkForNoCycles(PlanDesc plan)
    {
        return true;
    }

    static boolean addUnderscoreInit(MutablePlanDesc plan)
    {
        // Roots are found before the _init operator exists; because _init has no inputs, it would
        // otherwise count as a root and be made to wait on its own variable.
        OperatorDesc rootOps[] = ParserHelper.findRootOps(plan);

        // make all rootOps wait on the "_init" variable
        MutableVariableDesc varInit =
            new MutableVariableDesc(BasicTypeDesc.makeTypeDesc
                ("void"), "_init", false);
        // Every root op waits on _init, so none of them can fire before the _init operator enables
        // it.
        for (int i = 0; i < rootOps.length; i++) {
            MutableOperatorDesc rootOp = (MutableOperatorDesc)rootOps[i];
            rootOp.addWait(varInit);
        }


        // create the _init operator, which enables the "_init" variable
        MutableOperatorDesc opInit = new MutableOperatorDesc();
        opInit.setName("_init");
        opInit.setName("_init");
        // The _init operator's only effect is to enable varInit, which releases every root op
        // found above.
        opInit.addEnable(new VariableDesc[] { varInit });

        ParameterDesc inArgs[] = plan.getInput();
        (new MutableParameterDesc()).addVarArgs(inArgs);
        // It is registered both as a root op and as an ordinary operator of the plan.
        plan.addRootOp(opInit);
        plan.addOperator(opInit);

        return true;
    }


    /**
     * Returns operators with no variable inputs, direct or inside a vararg, and with an empty wait
     * set or an empty any set; each such operator once.
     */
    static OperatorDesc[] findRootOps(PlanDesc plan)
    {
        OperatorDesc ops[] = plan.getOperators();
        Vector roots = new Vector();

        for (int i = 0; i < ops.length; i++) {
            OperatorDesc op = ops[i];

            // start by assuming that op is a rootOp

            // look for VariableDescs in op's inArgs;
            // any of them means op is not a rootOp
            boolean rootOp = true;
            ParameterDesc inArgs[] = op.getInput();
            for (int j = 0; j < inArgs.length; j++) {
                ParameterDesc pdesc = inArgs[j];

                // A direct variable input disqualifies the operator; plain values do not.
                if (pdesc instanceof VariableDesc) {
                    rootOp = false;
                    break;
                }

                if (pdesc.isVarArg()) {
                    ParameterDesc pdescs[] = pdesc.getVarArgs();
                    for (int k = 0; k < pdescs.length; k++) {
                        // pdesc is reused for the vararg element, so the outer variable now points
                        // at the last element inspected.
                        pdesc = pdescs[k];
                        if (pdesc instanceof VariableDesc) {
                            rootOp = false;
                            break;
                        }
                    }
                }
                // The break inside the vararg loop only leaves that loop, so this check is what
                // ends the scan of the remaining inputs.
                if (!rootOp) {
                    break;
                }
            }

            if (rootOp) {
                // no variable inputs: add once if op has nothing in its wait
                // set or nothing in its 'any' set
                if (op.getWaitSet().length == 0 || op.getAnySet().length == 0) {
                    roots.add(op);
                }
            }
        }
        
        // The vector holds at most one entry per operator, because each operator is tested once.
        return CastingEngine.toOperatorList(roots.toArray());
    }

    static boolean elaborateMetadata(MutablePlanDesc plan)
    {
        return true;
    }

    static PlanDesc freeze(PlanDesc plan)
    {
        return plan;
    }
}
