// Stand-in for kaos.core.service.directory.KAoSAgentDescription (KAoS, served nowhere): an
// AgentDescription of an agent in KAoS domains.
package kaos.core.service.directory;

import javax.agent.service.directory.AgentDescription;

public interface KAoSAgentDescription extends AgentDescription {
}
