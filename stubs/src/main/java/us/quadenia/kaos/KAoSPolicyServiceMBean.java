// Stand-in for the management interface of the KAoS policy service, a server that commands other
// programs and is not rebuilt here: the operations KAoSPolicyServiceHelper invokes, with the
// signatures it sends, plus the set-up and look-up of the in-memory stand-in.
package us.quadenia.kaos;

import java.util.List;
import java.util.Set;

import javax.agent.JasBean;
import javax.agent.service.directory.AgentDescription;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.AgentCapability;
import kaos.core.csi.policy.PolicyDecisionObserver;
import kaos.core.csi.registration.Property;

public interface KAoSPolicyServiceMBean {

    // set-up and look-up of the stand-in
    void denyAction(ActionInstanceDescription aid);

    void addObligation(ActionInstanceDescription trigger, ActionInstanceDescription obligation);

    List<Property> getEntityProperties(String entityGUID);

    // operations invoked by KAoSPolicyServiceHelper; a returned exception is the outcome
    Object checkPermission(ActionInstanceDescription aid, PolicyDecisionObserver observer);

    Object checkDeepPermission(ActionInstanceDescription aid, PolicyDecisionObserver observer);

    Object findPolicyDecision(ActionInstanceDescription aid, PolicyDecisionObserver observer);

    Object getAllowableValuesForActionProperty(String origPropertyName,
            ActionInstanceDescription origActionDesc, Set allTargetValues, Boolean tight,
            PolicyDecisionObserver observer);

    Object getObligationsForTriggerCondition(ActionInstanceDescription triggerAID,
            PolicyDecisionObserver observer);

    void refreshAllPoliciesComplete();

    Object createKAoSAgentDescription(String guid, String nickname, List<String> domainNames,
            String transportName, JasBean agentInitInfo);

    Object createKAoSAgentDescription(String guid, String nickname, List<String> domainNames,
            List<AgentCapability> agentCapabilities, String transportName, JasBean agentInitInfo);

    Object registerDomain(String domainName);

    Object registerDomain(String domainName, String modality);

    Object registerEntity(AgentDescription entityDescription, Boolean guarded, Boolean replace);

    Object registerEntityWithProperties(AgentDescription entityDescription,
            List<Property> properties, Boolean guarded, Boolean replace);

    Object modifyEntityProperties(String entityGUID, List<Property> properties);

    Object deregisterEntity(AgentDescription entityDescription);
}
