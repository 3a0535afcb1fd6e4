/*
 * Declares a plan executor's lifecycle. makeImage turns a plan description, optionally with
 * sub-plan descriptions, into an image, and canRun reports whether the image can run. loadPlan
 * makes a LoadedPlan that unloadPlan removes and getLoadedPlans lists.
 */
package pridelia.api;

/**
 * Represents a query plan executor.
 *
 */
public interface Executor extends Component {

    public boolean canRun(PlanImage planImage);

    public PlanImage makeImage(PlanDesc desc) throws PrideliaException;

    public PlanImage makeImage(PlanDesc desc, PlanDesc[] subPlans) throws PrideliaException;

    public LoadedPlan loadPlan(PlanImage planImage) throws PrideliaException;

    public boolean unloadPlan(LoadedPlan loadedPlan) throws PrideliaException;

    public LoadedPlan[] getLoadedPlans() throws PrideliaException;

}
