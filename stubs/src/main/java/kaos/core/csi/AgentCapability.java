// Stand-in for kaos.core.csi.AgentCapability (KAoS, served nowhere): a capability of an agent;
// the project uses it only as a type.
package kaos.core.csi;

public class AgentCapability {
}
