// Stand-in for kaos.core.csi.policy.PolicyDecisionObserver (KAoS, served nowhere): handed on
// with each policy question; the project uses it only as a type.
package kaos.core.csi.policy;

public interface PolicyDecisionObserver {
}
