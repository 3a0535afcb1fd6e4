// Stand-in for the KAoS policy service, a server that commands other programs and is not rebuilt
// here: a standard MBean that keeps denied actions, obligations, registered domains and entities
// with their properties in memory, and answers as the service does, returning the exception
// object on a denial, a duplicate, an unknown domain or an unknown entity.
package us.quadenia.kaos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.agent.JasBean;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.AgentCapability;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyDecisionObserver;
import kaos.core.csi.registration.Property;
import kaos.core.service.directory.DefaultKAoSAgentDescription;

public class KAoSPolicyService implements KAoSPolicyServiceMBean {

    private final Set<ActionInstanceDescription> denied = new HashSet<>();
    private final Map<ActionInstanceDescription, List<ActionInstanceDescription>> obligations = new HashMap<>();
    private final Map<String, String> domains = new HashMap<>();
    private final Map<String, List<Property>> entities = new HashMap<>();

    public synchronized void denyAction(ActionInstanceDescription aid) {
        denied.add(aid);
    }

    public synchronized void addObligation(ActionInstanceDescription trigger, ActionInstanceDescription obligation) {
        obligations.computeIfAbsent(trigger, t -> new ArrayList<>()).add(obligation);
    }

    public synchronized List<Property> getEntityProperties(String entityGUID) {
        return entities.get(entityGUID);
    }

    public synchronized Object checkPermission(ActionInstanceDescription aid, PolicyDecisionObserver observer) {
        return denied.contains(aid) ? new KAoSSecurityException("Action denied by policy: " + aid) : null;
    }

    public Object checkDeepPermission(ActionInstanceDescription aid, PolicyDecisionObserver observer) {
        return checkPermission(aid, observer);
    }

    public synchronized Object findPolicyDecision(ActionInstanceDescription aid, PolicyDecisionObserver observer) {
        Object denial = checkPermission(aid, observer);
        return denial != null ? denial : getObligationsForTriggerCondition(aid, observer);
    }

    public synchronized Object getAllowableValuesForActionProperty(String origPropertyName,
            ActionInstanceDescription origActionDesc, Set allTargetValues, Boolean tight,
            PolicyDecisionObserver observer) {
        return denied.contains(origActionDesc) ? new HashSet<Object>() : new HashSet<Object>(allTargetValues);
    }

    public synchronized Object getObligationsForTriggerCondition(ActionInstanceDescription triggerAID,
            PolicyDecisionObserver observer) {
        return new ArrayList<>(obligations.getOrDefault(triggerAID, new ArrayList<>()));
    }

    public void refreshAllPoliciesComplete() {
    }

    public Object createKAoSAgentDescription(String guid, String nickname, List<String> domainNames,
            String transportName, JasBean agentInitInfo) {
        return createKAoSAgentDescription(guid, nickname, domainNames, new ArrayList<AgentCapability>(),
                transportName, agentInitInfo);
    }

    public synchronized Object createKAoSAgentDescription(String guid, String nickname, List<String> domainNames,
            List<AgentCapability> agentCapabilities, String transportName, JasBean agentInitInfo) {
        for (String domain : domainNames) {
            if (!domains.containsKey(domain)) {
                return new DirectoryFailure("Unknown domain: " + domain);
            }
        }
        return new DefaultKAoSAgentDescription(guid, nickname, domainNames, agentCapabilities,
                transportName, agentInitInfo);
    }

    public Object registerDomain(String domainName) {
        return registerDomain(domainName, null);
    }

    public synchronized Object registerDomain(String domainName, String modality) {
        if (domains.containsKey(domainName)) {
            return new AlreadyRegisteredException("Domain already registered: " + domainName);
        }
        domains.put(domainName, modality);
        return null;
    }

    public Object registerEntity(AgentDescription entityDescription, Boolean guarded, Boolean replace) {
        return registerEntityWithProperties(entityDescription, new ArrayList<Property>(), guarded, replace);
    }

    public synchronized Object registerEntityWithProperties(AgentDescription entityDescription,
            List<Property> properties, Boolean guarded, Boolean replace) {
        if (entities.containsKey(entityDescription.getGUID()) && !replace) {
            return new AlreadyRegisteredException("Entity already registered: " + entityDescription.getGUID());
        }
        entities.put(entityDescription.getGUID(), new ArrayList<>(properties));
        return null;
    }

    public synchronized Object modifyEntityProperties(String entityGUID, List<Property> properties) {
        if (!entities.containsKey(entityGUID)) {
            return new NotRegisteredException("Entity not registered: " + entityGUID);
        }
        entities.put(entityGUID, new ArrayList<>(properties));
        return null;
    }

    public synchronized Object deregisterEntity(AgentDescription entityDescription) {
        if (entities.remove(entityDescription.getGUID()) == null) {
            return new NotRegisteredException("Entity not registered: " + entityDescription.getGUID());
        }
        return null;
    }
}
