/*
 * Each step goes through show, which prints ok for a null result, the returned value otherwise, or
 * the thrown exception, so one failing helper call never stops the steps after it. The service is
 * given its deny rule and registered under its ObjectName before the helper is built, and the
 * helper gets no reference to the service.
 */
import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.ObjectName;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.KAoSAgentDescription;
import us.quadenia.kaos.KAoSPolicyService;
import us.quadenia.kaos.mbean.KAoSPolicyServiceHelper;

/**
 * Example of KAoSPolicyServiceHelper: the stand-in policy service is registered on the platform
 * MBean server, then the helper checks an allowed and a denied action and registers, modifies and
 * deregisters an entity, printing each outcome.
 */
public class PolicyHelperExample
{
	/**
	 * Lets each step be a lambda that may throw checked exceptions; steps with nothing to report
	 * return null so that show prints ok.
	 */
	interface Call
	{
		Object run() throws Exception;
	}

	static void show(String what, Call call)
	{
		try
		{
			Object result = call.run();
			System.out.println(what + ": " + (result == null ? "ok" : result));
		}
		catch (Exception e)
		{
			System.out.println(what + ": " + e);
		}
	}

	public static void main(String[] args) throws Exception
	{
		KAoSPolicyService service = new KAoSPolicyService();
		ActionInstanceDescription read = new ActionInstanceDescription("agent1", "ReadAction");
		ActionInstanceDescription delete = new ActionInstanceDescription("agent1", "DeleteAction");
		// Only the delete action is denied, so the two permission checks print contrasting
		// outcomes.
		service.denyAction(delete);
		ManagementFactory.getPlatformMBeanServer().registerMBean(service,
				new ObjectName("us.quadenia.kaos.KAoSPolicyService:service=KAoSPolicyService"));

		KAoSPolicyServiceHelper helper = new KAoSPolicyServiceHelper();
		show("checkPermission " + read, () -> { helper.checkPermission(read, null); return null; });
		show("checkPermission " + delete, () -> { helper.checkPermission(delete, null); return null; });

		show("registerDomain Lab", () -> { helper.registerDomain("Lab"); return null; });
		// The same domain a second time, to print how a duplicate registration is answered.
		show("registerDomain Lab again", () -> { helper.registerDomain("Lab"); return null; });
		KAoSAgentDescription desc = helper.createKAoSAgentDescription("agent1", "Agent One",
				List.of("Lab"), "tcp", null);
		System.out.println("createKAoSAgentDescription: " + desc);
		show("registerEntity agent1", () -> { helper.registerEntity(desc, false, false); return null; });
		show("modifyEntityProperties agent1", () -> {
			helper.modifyEntityProperties("agent1", List.of(new Property("role", "reader")));
			// Returning the service's properties makes show print the outcome of the change
			// instead of ok.
			return service.getEntityProperties("agent1");
		});
		show("deregisterEntity agent1", () -> { helper.deregisterEntity(desc); return null; });
		// Deregisters an entity that is already gone, to print that outcome.
		show("deregisterEntity agent1 again", () -> { helper.deregisterEntity(desc); return null; });
	}
}
