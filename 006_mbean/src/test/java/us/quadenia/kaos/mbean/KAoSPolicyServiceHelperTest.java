/*
 * Checks KAoSPolicyServiceHelper against a KAoSPolicyService registered as an MBean in an
 * MBeanServer made by MBeanServerFactory. Each test sets the service's denials and obligations
 * through the field, builds the helper once the MBean is registered, and then checks permission,
 * decisions, registration and what happens when the MBean is unregistered. Every server made here
 * is released after each test, so a later test cannot find an earlier test's service.
 */
package us.quadenia.kaos.mbean;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.AgentCapability;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.KAoSAgentDescription;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import us.quadenia.kaos.KAoSPolicyService;

class KAoSPolicyServiceHelperTest
{
	private final List<MBeanServer> servers = new ArrayList<>();
	private final KAoSPolicyService service = new KAoSPolicyService();
	/**
	 * Three actions sharing a1; the tests deny Delete and make Log an obligation of Read.
	 */
	private final ActionInstanceDescription read = new ActionInstanceDescription("a1", "Read");
	private final ActionInstanceDescription delete = new ActionInstanceDescription("a1", "Delete");
	private final ActionInstanceDescription log = new ActionInstanceDescription("a1", "Log");

	private MBeanServer newServer()
	{
		// createMBeanServer keeps a reference in the factory, so the helper can find this server;
		// releaseMBeanServer in the teardown drops it.
		MBeanServer s = MBeanServerFactory.createMBeanServer();
		servers.add(s);
		return s;
	}

	private KAoSPolicyServiceHelper helper() throws Exception
	{
		// The service must be registered before the helper is built, since construction fails when
		// no server holds it.
		newServer().registerMBean(service,
				new ObjectName("us.quadenia.kaos.KAoSPolicyService:service=KAoSPolicyService"));
		return new KAoSPolicyServiceHelper();
	}

	@AfterEach
	void releaseServers()
	{
		servers.forEach(MBeanServerFactory::releaseMBeanServer);
	}

	@Test
	void permissionAllowedAndDenied() throws Exception
	{
		// The denial goes to the service object itself; the helper sees it through the MBean.
		service.denyAction(delete);
		KAoSPolicyServiceHelper h = helper();
		h.checkPermission(read, null);
		h.checkDeepPermission(read, null);
		assertThrows(KAoSSecurityException.class, () -> h.checkPermission(delete, null));
		assertThrows(KAoSSecurityException.class, () -> h.checkDeepPermission(delete, null));
	}

	@Test
	void decisionsAndObligations() throws Exception
	{
		service.denyAction(delete);
		service.addObligation(read, log);
		KAoSPolicyServiceHelper h = helper();
		// An allowed action's decision is its obligations, here Log; Log has none of its own, so
		// it yields an empty list.
		assertEquals(List.of(log), h.findPolicyDecision(read, null));
		assertThrows(KAoSSecurityException.class, () -> h.findPolicyDecision(delete, null));
		assertEquals(List.of(log), h.getObligationsForTriggerCondition(read, null));
		assertEquals(List.of(), h.getObligationsForTriggerCondition(log, null));
		// For an allowed action every offered value comes back; for a denied one, none.
		assertEquals(Set.of("x", "y"), h.getAllowableValuesForActionProperty("p", read, Set.of("x", "y"), true, null));
		assertEquals(Set.of(), h.getAllowableValuesForActionProperty("p", delete, Set.of("x"), false, null));
	}

	@Test
	void registrationWithDuplicateAndUnknownEntity() throws Exception
	{
		KAoSPolicyServiceHelper h = helper();
		h.registerDomain("Lab");
		h.registerDomain("Ops", "modality");
		// A second registration of a name fails whatever its second argument.
		assertThrows(AlreadyRegisteredException.class, () -> h.registerDomain("Lab"));
		assertThrows(AlreadyRegisteredException.class, () -> h.registerDomain("Ops", "other"));
		// An unknown domain gives null rather than a description or an exception.
		assertNull(h.createKAoSAgentDescription("a1", "A", List.of("Nowhere"), "tcp", null));

		KAoSAgentDescription desc = h.createKAoSAgentDescription("a1", "A", List.of("Lab"), "tcp", null);
		assertEquals("a1", desc.getGUID());
		h.registerEntity(desc, false, false);
		// Registering the same description twice fails, whereas registerEntityWithProperties with
		// these flags accepts it and sets its properties.
		assertThrows(AlreadyRegisteredException.class, () -> h.registerEntity(desc, false, false));
		h.registerEntityWithProperties(desc, List.of(new Property("role", "r")), true, true);
		assertEquals("[role=r]", service.getEntityProperties("a1").toString());

		// Modifying replaces the value; an entity never registered throws NotRegisteredException.
		h.modifyEntityProperties("a1", List.of(new Property("role", "w")));
		assertEquals("[role=w]", service.getEntityProperties("a1").toString());
		assertThrows(NotRegisteredException.class, () -> h.modifyEntityProperties("a2", List.of()));

		h.deregisterEntity(desc);
		// Deregistering again fails because the first call removed it.
		assertThrows(NotRegisteredException.class, () -> h.deregisterEntity(desc));
	}

	@Test
	void registeringWhenTheServiceIsGoneIsAFailure() throws Exception
	{
		KAoSPolicyServiceHelper h = helper();
		h.registerDomain("Lab");
		KAoSAgentDescription desc = h.createKAoSAgentDescription("a1", "A", List.of("Lab"), "tcp", null);
		// Removed after the helper exists, so the helper's next call finds no service and must
		// report DirectoryFailure.
		servers.get(0).unregisterMBean(new ObjectName("us.quadenia.kaos.KAoSPolicyService:service=KAoSPolicyService"));

		assertThrows(DirectoryFailure.class, () -> h.registerEntity(desc, false, false));
	}

	@Test
	void askingWhenTheServiceIsGoneIsAFailureAndNotAnEmptyAnswer() throws Exception
	{
		KAoSPolicyServiceHelper h = helper();
		servers.get(0).unregisterMBean(new ObjectName("us.quadenia.kaos.KAoSPolicyService:service=KAoSPolicyService"));

		// Queries fail with ServiceFailure rather than answering empty or null.
		assertThrows(ServiceFailure.class, () -> h.findPolicyDecision(read, null));
		assertThrows(ServiceFailure.class, () -> h.getObligationsForTriggerCondition(read, null));
		assertThrows(ServiceFailure.class, () -> h.getAllowableValuesForActionProperty("p", read, Set.of("x"), true, null));
	}

	@Test
	void serviceFoundOnALaterMBeanServer() throws Exception
	{
		// An empty server is made first, so the service sits on a second server and the helper
		// still has to find it.
		newServer();
		KAoSPolicyServiceHelper h = helper();
		// Denied after the helper is built; the helper still sees it.
		service.denyAction(delete);
		assertThrows(KAoSSecurityException.class, () -> h.checkPermission(delete, null));
	}

	@Test
	void noServiceFails()
	{
		newServer();
		// With no server holding the service, construction throws.
		assertThrows(Exception.class, KAoSPolicyServiceHelper::new);
	}

	@Test
	void sixArgumentCreateTurnsAReturnedExceptionIntoNull() throws Exception
	{
		KAoSPolicyServiceHelper h = helper();
		h.registerDomain("Lab");
		List<AgentCapability> caps = List.of(new AgentCapability());
		assertEquals("a1", h.createKAoSAgentDescription("a1", "A", List.of("Lab"), caps, "tcp", null).getGUID());
		// The six-argument form, with capabilities, also gives null for an unknown domain.
		assertNull(h.createKAoSAgentDescription("a1", "A", List.of("Nowhere"), caps, "tcp", null));
	}
}
