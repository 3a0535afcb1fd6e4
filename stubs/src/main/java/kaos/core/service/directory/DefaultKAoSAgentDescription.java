// Stand-in for kaos.core.service.directory.DefaultKAoSAgentDescription (KAoS, served nowhere):
// the description the policy service creates for an agent.
package kaos.core.service.directory;

import java.util.List;

import javax.agent.JasBean;

import kaos.core.csi.AgentCapability;

public class DefaultKAoSAgentDescription implements KAoSAgentDescription {

    private final String guid;
    private final String nickname;
    private final List<String> domainNames;
    private final List<AgentCapability> agentCapabilities;
    private final String transportName;
    private final JasBean agentInitInfo;

    public DefaultKAoSAgentDescription(String guid, String nickname, List<String> domainNames,
            List<AgentCapability> agentCapabilities, String transportName, JasBean agentInitInfo) {
        this.guid = guid;
        this.nickname = nickname;
        this.domainNames = domainNames;
        this.agentCapabilities = agentCapabilities;
        this.transportName = transportName;
        this.agentInitInfo = agentInitInfo;
    }

    public String getGUID() {
        return guid;
    }

    public String toString() {
        return guid + " (" + nickname + ") in " + domainNames + " over " + transportName;
    }
}
