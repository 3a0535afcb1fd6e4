// Stand-in for kaos.core.csi.registration.DirectoryRegistration (KAoS, served nowhere): the
// directory registrations a user application makes, as KAoSPolicyServiceHelper implements them.
package kaos.core.csi.registration;

import java.util.List;

import javax.agent.JasBean;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.AgentCapability;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.ModificationException;
import kaos.policy.guard.GuardInstantiationException;

public interface DirectoryRegistration {

    KAoSAgentDescription createKAoSAgentDescription(String guid, String nickname,
            List<String> domainNames, String transportName, JasBean agentInitInfo);

    KAoSAgentDescription createKAoSAgentDescription(String guid, String nickname,
            List<String> domainNames, List<AgentCapability> agentCapabilities,
            String transportName, JasBean agentInitInfo);

    void registerDomain(String domainName) throws DirectoryFailure, AlreadyRegisteredException;

    void registerDomain(String domainName, String modality)
        throws DirectoryFailure, AlreadyRegisteredException;

    void registerEntity(AgentDescription entityDescription, boolean guarded, boolean replace)
        throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException;

    void registerEntityWithProperties(AgentDescription entityDescription,
            List<Property> properties, boolean guarded, boolean replace)
        throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException;

    void modifyEntityProperties(String entityGUID, List<Property> properties)
        throws DirectoryFailure, NotRegisteredException, ModificationException;

    void deregisterEntity(AgentDescription entityDescription)
        throws DirectoryFailure, NotRegisteredException;
}
