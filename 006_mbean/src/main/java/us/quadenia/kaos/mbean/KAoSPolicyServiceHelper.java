package us.quadenia.kaos.mbean;

import java.util.List;
import java.util.Set;

import javax.agent.JasBean;
import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.AgentCapability;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.PolicyDecisionObserver;
import kaos.core.csi.registration.DirectoryRegistration;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.ModificationException;
import kaos.policy.guard.GuardInstantiationException;

/**
 * The KAoSPolicyServiceHelper provides a wrapper for user applications that
 * want to check for KAoS policy checks. Calls are forwarded to the KAoS
 * policy service MBean registered with the first MBean server that holds it.
 * Results returned by the service that are exceptions are rethrown.
 */
public class KAoSPolicyServiceHelper implements PolicyChecking, DirectoryRegistration {

    private ObjectName serviceName = null;
    private MBeanServer server = null;
    
    public KAoSPolicyServiceHelper() throws Exception {
        init();
    }

    public void init() throws Exception {
        // Locate the KAoS Policy Service MBean server.
        serviceName = new ObjectName("us.quadenia.kaos.KAoSPolicyService", "service", "KAoSPolicyService");
        // findMBeanServer(null) returns every MBean server in the JVM; the first one that holds
        // the service is used.
        for (MBeanServer candidate : MBeanServerFactory.findMBeanServer(null)) {
            server = candidate;
            if (server.isRegistered(serviceName)) {
                break;
            }
        }

        if (server == null || ! server.isRegistered(serviceName)) {
            throw new Exception();
        } else {
            System.out.println("Found KAoSFederationPolicyService");
        }
    }

    public void checkDeepPermission(ActionInstanceDescription aid,
            PolicyDecisionObserver observer) throws NullPointerException,
        ServiceFailure, KAoSSecurityException {
	Object myPossibleException = null;
        try {
                // The remote service reports policy outcomes by returning the exception object
                // rather than throwing it. A non-null result is inspected here and rethrown in
                // this thread. Any other non-null result is silently ignored.
                myPossibleException = server.invoke(serviceName,
	            "checkDeepPermission",
                       new Object[] {aid, observer},
                       new String [] {"kaos.core.csi.ActionInstanceDescription",
                                      "kaos.core.csi.policy.PolicyDecisionObserver"});
            } catch (Exception e) {
                e.printStackTrace();
                // A failure of the MBean call itself, such as a missing operation, a mismatched
                // signature or a reflection error, becomes an unchecked SecurityException. The
                // caller is therefore denied rather than silently allowed.
                throw new SecurityException("Unable to check permission with the KAoS policy service", e);
            }

	// Only the exception types declared by this method are rethrown. Any other object returned by
	// the service counts as permission granted.
	if(myPossibleException != null){
	    if(myPossibleException instanceof ServiceFailure){
		throw(ServiceFailure)myPossibleException;
	    } else if(myPossibleException instanceof KAoSSecurityException){
		throw(KAoSSecurityException)myPossibleException;
	    }
	}
    }

    public void checkPermission(ActionInstanceDescription aid,
            PolicyDecisionObserver observer) throws KAoSSecurityException,
        NullPointerException, ServiceFailure {
	Object myPossibleException = null;
 
        try {
                myPossibleException = server.invoke(serviceName,
	            "checkPermission",
                       new Object[] {aid, observer},
                       new String [] {"kaos.core.csi.ActionInstanceDescription",
                                      "kaos.core.csi.policy.PolicyDecisionObserver"});
            } catch (Exception e) {
                e.printStackTrace();
                // Same deny-on-transport-failure rule as checkDeepPermission: an invocation error
                // must not read as an allow.
                throw new SecurityException("Unable to check permission with the KAoS policy service", e);
            }

	if(myPossibleException != null){
	    if(myPossibleException instanceof ServiceFailure){
		throw(ServiceFailure)myPossibleException;
	    } else if(myPossibleException instanceof KAoSSecurityException){
		throw(KAoSSecurityException)myPossibleException;
	    }
	}
    }

    public List<ActionInstanceDescription>
        findPolicyDecision(ActionInstanceDescription aid,
		       PolicyDecisionObserver observer) throws
        ObligationViolationException, KAoSSecurityException, ServiceFailure {
	Object myResult = null;

	try {
                // An invocation failure is printed and becomes a ServiceFailure, so it does not
                // read as "no decision available".
                myResult = server.invoke(serviceName,
	            "findPolicyDecision",
                       new Object[] {aid, observer},
                       new String [] {"kaos.core.csi.ActionInstanceDescription",
                                      "kaos.core.csi.policy.PolicyDecisionObserver"});
            } catch (Exception e) {
                e.printStackTrace();
                throw serviceFailure("Unable to find a policy decision with the KAoS policy service", e);
            }

	// The order of the instanceof tests matters only if a result could match more than one type. A
	// List is returned as an unchecked cast, and its element type is not verified.
	if(myResult != null){
	    if(myResult instanceof List){
		return (List)myResult;
	    } else if(myResult instanceof ObligationViolationException){
		throw(ObligationViolationException)myResult;
	    } else if(myResult instanceof ServiceFailure){
		throw(ServiceFailure)myResult;
	    } else if(myResult instanceof KAoSSecurityException){
		throw(KAoSSecurityException)myResult;
	    }
	}

        return null;
    }

    public Set
        getAllowableValuesForActionProperty(String origPropertyName,
			    ActionInstanceDescription origActionDesc,
			    Set allTargetValues,
			    boolean tight,
			    PolicyDecisionObserver observer)
        throws ServiceFailure {
	Object myResult = null;
        try {
        	// The boolean argument is autoboxed to Boolean, and the signature names
        	// java.lang.Boolean. The service operation must therefore be declared with the wrapper
        	// type, not primitive boolean, or the invoke will not match.
        	myResult = server.invoke(serviceName,
	            "getAllowableValuesForActionProperty",
                    	new Object[] {origPropertyName, origActionDesc,
			              allTargetValues, tight, observer},
                       	new String [] {"java.lang.String",
				       "kaos.core.csi.ActionInstanceDescription",
				       "java.util.Set",
				       "java.lang.Boolean",
				       "kaos.core.csi.policy.PolicyDecisionObserver"});
            	} catch (Exception e) {
                	e.printStackTrace();
                	throw serviceFailure("Unable to get allowable values from the KAoS policy service", e);
            	}

	// A failed invocation is a ServiceFailure; null is returned when the service returns anything
	// other than a Set or a ServiceFailure.
	if(myResult != null){
	    if(myResult instanceof Set){
		return (Set)myResult;
	    } else if(myResult instanceof ServiceFailure){
		throw(ServiceFailure)myResult;
	    }
	}

        return null;
    }

    public List<ActionInstanceDescription>
        getObligationsForTriggerCondition(ActionInstanceDescription triggerAID,
				      PolicyDecisionObserver observer) throws
        ObligationViolationException, ServiceFailure {
	Object myResult = null;
        try {
        	// An invocation failure is printed and becomes a ServiceFailure; an unrecognised
        	// result yields null.
        	myResult = server.invoke(serviceName,
	            "getObligationsForTriggerCondition",
                    	new Object[] {triggerAID, observer},
                    	new String [] {"kaos.core.csi.ActionInstanceDescription",
				"kaos.core.csi.policy.PolicyDecisionObserver"});
            	} catch (Exception e) {
                	e.printStackTrace();
                	throw serviceFailure("Unable to get obligations from the KAoS policy service", e);
            	}

	if(myResult != null){
	    if(myResult instanceof List){
		return (List)myResult;
	    } else if(myResult instanceof ObligationViolationException){
		throw(ObligationViolationException)myResult;
	    } else if(myResult instanceof ServiceFailure){
		throw(ServiceFailure)myResult;
	    }
	}

        return null;
    }

    /**
     * Fire-and-forget: the return value is discarded, and failures are only printed.
     */
    public void refreshAllPoliciesComplete() {
        try {
                server.invoke(serviceName,
	            "refreshAllPoliciesComplete",
                       new Object[] {},
                       new String [] {});
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    public KAoSAgentDescription createKAoSAgentDescription(String guid, String nickname, List<String> domainNames, String transportName, JasBean agentInitInfo){
    	
	// An invocation failure leaves the result null.
	Object _myResult = null;
    	try {
                _myResult = server.invoke(serviceName,
                    "createKAoSAgentDescription",
                       new Object[] {guid, nickname, domainNames, transportName, agentInitInfo},
                       new String [] {"java.lang.String",
				      "java.lang.String",
				      "java.util.List",
				      "java.lang.String",
				      "javax.agent.JasBean"});
            } catch (Exception e) {
                e.printStackTrace();
            }

	DefaultKAoSAgentDescription myResult = null;
    	// Any result that is not a DefaultKAoSAgentDescription, including one of the service's
    	// returned exceptions, is turned into null rather than thrown.
    	if((_myResult != null) && (_myResult instanceof DefaultKAoSAgentDescription)){
    		myResult = (DefaultKAoSAgentDescription)_myResult;
    	}
    	
    	if(myResult!=null){
    		return myResult;
    	} else {
    		return null;
    	}
    }

    public KAoSAgentDescription createKAoSAgentDescription(String guid, String nickname, List<String> domainNames, List<AgentCapability> agentCapabilities, String transportName, JasBean agentInitInfo){
    	
	// An invocation failure leaves the result null.
	Object myResult = null;
    	try {
                myResult = server.invoke(serviceName,
                    "createKAoSAgentDescription",
                       new Object[] {guid, nickname, domainNames, agentCapabilities, transportName, agentInitInfo},
                       new String [] {"java.lang.String",
				      "java.lang.String",
				      "java.util.List",
				      "java.util.List",
				      "java.lang.String",
				      "javax.agent.JasBean"});
            } catch (Exception e) {
                e.printStackTrace();
            }

    	// As in the five-argument overload, any result that is not a DefaultKAoSAgentDescription,
    	// including one of the service's returned exceptions, is turned into null.
    	if(myResult instanceof DefaultKAoSAgentDescription){
    		return (DefaultKAoSAgentDescription)myResult;
    	} else {
    		return null;
    	}
    }

    /**
     * Always returns null; the service is not consulted.
     */
    public Integer getPolicyUpdateCount() throws ServiceFailure {
     return null;

    }

    /**
     * Hook for deregistering an entity with the policy service.
     * This has the effect of unregistering it with the directory service
     * and cleaning up any related state maintained by the policy
     * service.
     * @param entityDescription - An AgentDescription that describes the
     *     entity to be deregistered.
     * @exception DirectoryFailure
     * @exception NotRegisteredException
     */
    public void deregisterEntity(AgentDescription entityDescription) throws
        DirectoryFailure, NotRegisteredException {

	Object myPossibleException = null;

	try {
                // Invocation errors are printed and become a DirectoryFailure.
                myPossibleException = server.invoke(serviceName,
	            "deregisterEntity",
                       new Object[] {entityDescription},
                       new String [] {"javax.agent.service.directory.AgentDescription"});
            } catch (Exception e) {
                e.printStackTrace();
                throw directoryFailure("Unable to deregister entity with the KAoS policy service", e);
            }

	// Only DirectoryFailure and NotRegisteredException returned by the service are rethrown. Any
	// other result is ignored.
	if(myPossibleException != null){
	    if(myPossibleException instanceof DirectoryFailure){
		throw (DirectoryFailure)myPossibleException;
	    } else if (myPossibleException instanceof NotRegisteredException){
		throw (NotRegisteredException)myPossibleException;
	    }
	}

    }

    /**
     * Hook to modify the properties that are used in a policy decisions
     * concerning an agent.
     * @exception DirectoryFailure
     * @exception NotRegisteredException
     * @exception ModificationException
     */
    public void modifyEntityProperties(String entityGUID,
        List<Property> properties) throws DirectoryFailure,
        NotRegisteredException, ModificationException {

	Object myPossibleException = null;

	try {
                // An invocation error is printed and becomes a DirectoryFailure.
                myPossibleException = server.invoke(serviceName,
	            "modifyEntityProperties",
                       new Object[] {entityGUID, properties},
                       new String [] {"java.lang.String",
				      "java.util.List"});
            } catch (Exception e) {
                e.printStackTrace();
                throw directoryFailure("Unable to modify entity properties with the KAoS policy service", e);
            }

	if(myPossibleException != null){
	    if(myPossibleException instanceof DirectoryFailure){
		throw (DirectoryFailure)myPossibleException;
	    } else if (myPossibleException instanceof NotRegisteredException){
		throw (NotRegisteredException)myPossibleException;
	    } else if (myPossibleException instanceof ModificationException){
		throw (ModificationException)myPossibleException;
	    }
	}
    }

    /**
     * Allows the registration of a domain with KAoS.
     * @param domainName - The name of the domain in KAoS as it should
     *     be represented in GUID.
     * @exception DirectoryFailure
     * @exception AlreadyRegisteredException
     */
    public void registerDomain(String domainName) throws DirectoryFailure,
        AlreadyRegisteredException {

	Object myPossibleException = null;

	try {
                // An invocation failure is printed and becomes a DirectoryFailure.
                myPossibleException = server.invoke(serviceName,
	            "registerDomain",
                       new Object[] {domainName},
                       new String [] {"java.lang.String"});
            } catch (Exception e) {
                e.printStackTrace();
                throw directoryFailure("Unable to register domain with the KAoS policy service", e);
            }

	if(myPossibleException != null){
	    if(myPossibleException instanceof DirectoryFailure){
		throw (DirectoryFailure)myPossibleException;
	    } else if (myPossibleException instanceof AlreadyRegisteredException){
		throw (AlreadyRegisteredException)myPossibleException;
	    }
	}
    }

    /**
     * Allows the registration of a domain with KAoS using the given
     * modality.
     * @param domainName - The name of the domain in KAoS as it should
     *     be represented in GUID.
     * @param modality - The modality of the domain.
     * @exception DirectoryFailure
     * @exception AlreadyRegisteredException
     */
    public void registerDomain(String domainName, String modality) throws
        DirectoryFailure, AlreadyRegisteredException {

	Object myPossibleException = null;

	try {
                // The two-String signature selects the modality overload of registerDomain on the
                // service.
                myPossibleException = server.invoke(serviceName,
	            "registerDomain",
                       new Object[] {domainName, modality},
                       new String [] {"java.lang.String",
				      "java.lang.String"});
            } catch (Exception e) {
                e.printStackTrace();
                throw directoryFailure("Unable to register domain with the KAoS policy service", e);
            }

	if(myPossibleException != null){
	    if(myPossibleException instanceof DirectoryFailure){
		throw (DirectoryFailure)myPossibleException;
	    } else if (myPossibleException instanceof AlreadyRegisteredException){
		throw (AlreadyRegisteredException)myPossibleException;
	    }
	}
    }

    /**
     * Hook for registering an entity with the policy service.
     * @param entityDescription - An AgentDescription that describes the
     *     entity to be registered.
     * @param guarded - Whether an instance of the KAoSGuard should be
     *     created for the entity corresponding to entityDescription.
     * @param replace - Whether an existing registration may be replaced.
     * @exception DirectoryFailure
     * @exception AlreadyRegisteredException
     * @exception GuardInstantiationException
     */
    public void registerEntity(AgentDescription entityDescription,
           boolean guarded, boolean replace) throws
        DirectoryFailure, AlreadyRegisteredException,
        GuardInstantiationException {

	Object myPossibleException = null;

	try {
                // The booleans are autoboxed to Boolean to match the declared java.lang.Boolean
                // signature. Invocation errors become a DirectoryFailure.
                myPossibleException = server.invoke(serviceName,
	            "registerEntity",
                       new Object[] {entityDescription, guarded, replace},
                       new String [] {"javax.agent.service.directory.AgentDescription",
				      "java.lang.Boolean",
				      "java.lang.Boolean"});
            } catch (Exception e) {
                e.printStackTrace();
                throw directoryFailure("Unable to register entity with the KAoS policy service", e);
            }

	// A GuardInstantiationException returned by the service means the registration request could
	// not create the guard. It is rethrown to the caller.
	if(myPossibleException != null){
	    if(myPossibleException instanceof DirectoryFailure){
		throw (DirectoryFailure)myPossibleException;
	    } else if (myPossibleException instanceof AlreadyRegisteredException){
		throw (AlreadyRegisteredException)myPossibleException;
	    } else if (myPossibleException instanceof GuardInstantiationException){
		throw (GuardInstantiationException)myPossibleException;
	    }
	}
    }

    /**
     * Hook for registering an entity with the policy service together
     * with additional properties.
     * @param entityDescription - An AgentDescription that describes the
     *     entity to be registered.
     * @param properties - A list of additional properties that are
     *     associated with the entity and may be used to influence
     *     policy decisions made involving the entity.
     * @param guarded - Whether an instance of the KAoSGuard should be
     *     created for the entity corresponding to entityDescription.
     * @param replace - Whether an existing registration may be replaced.
     * @exception DirectoryFailure
     * @exception AlreadyRegisteredException
     * @exception GuardInstantiationException
     */
    public void registerEntityWithProperties(AgentDescription entityDescription,
           List<Property> properties, boolean guarded, boolean replace) throws
        DirectoryFailure, AlreadyRegisteredException,
        GuardInstantiationException {

	Object myPossibleException = null;

	try {
                // The argument order must match the signature array exactly: description,
                // properties, guarded, replace. A swapped Boolean pair would still match the
                // signature but invert the meaning.
                myPossibleException = server.invoke(serviceName,
	            "registerEntityWithProperties",
                       new Object[] {entityDescription, properties, guarded,
			             replace},
                       new String [] {"javax.agent.service.directory.AgentDescription",
				      "java.util.List",
				      "java.lang.Boolean",
				      "java.lang.Boolean"});
            } catch (Exception e) {
                e.printStackTrace();
                throw directoryFailure("Unable to register entity with the KAoS policy service", e);
            }

	// Returned exception objects are rethrown. Any other result ends in a normal return; a failed
	// invocation becomes a DirectoryFailure.
	if(myPossibleException != null){
	    if(myPossibleException instanceof DirectoryFailure){
		throw (DirectoryFailure)myPossibleException;
	    } else if (myPossibleException instanceof AlreadyRegisteredException){
		throw (AlreadyRegisteredException)myPossibleException;
	    } else if (myPossibleException instanceof GuardInstantiationException){
		throw (GuardInstantiationException)myPossibleException;
	    }
	}

    }

    /**
     * The declared DirectoryFailure for a call to the service that could not be made, with the
     * invocation error as its cause.
     */
    private static DirectoryFailure directoryFailure(String message, Exception cause) {
        DirectoryFailure failure = new DirectoryFailure(message + ": " + cause);
        failure.initCause(cause);
        return failure;
    }

    /**
     * The declared ServiceFailure for a call to the service that could not be made, with the
     * invocation error as its cause.
     */
    private static ServiceFailure serviceFailure(String message, Exception cause) {
        ServiceFailure failure = new ServiceFailure(message + ": " + cause);
        failure.initCause(cause);
        return failure;
    }

}
