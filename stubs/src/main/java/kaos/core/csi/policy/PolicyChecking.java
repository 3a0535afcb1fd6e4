// Stand-in for kaos.core.csi.policy.PolicyChecking (KAoS, served nowhere): the policy questions
// a user application asks, as KAoSPolicyServiceHelper implements them.
package kaos.core.csi.policy;

import java.util.List;
import java.util.Set;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;

public interface PolicyChecking {

    void checkPermission(ActionInstanceDescription aid, PolicyDecisionObserver observer)
        throws KAoSSecurityException, NullPointerException, ServiceFailure;

    void checkDeepPermission(ActionInstanceDescription aid, PolicyDecisionObserver observer)
        throws NullPointerException, ServiceFailure, KAoSSecurityException;

    List<ActionInstanceDescription> findPolicyDecision(ActionInstanceDescription aid,
            PolicyDecisionObserver observer)
        throws ObligationViolationException, KAoSSecurityException, ServiceFailure;

    Set getAllowableValuesForActionProperty(String origPropertyName,
            ActionInstanceDescription origActionDesc, Set allTargetValues, boolean tight,
            PolicyDecisionObserver observer) throws ServiceFailure;

    List<ActionInstanceDescription> getObligationsForTriggerCondition(
            ActionInstanceDescription triggerAID, PolicyDecisionObserver observer)
        throws ObligationViolationException, ServiceFailure;

    void refreshAllPoliciesComplete();

    Integer getPolicyUpdateCount() throws ServiceFailure;
}
