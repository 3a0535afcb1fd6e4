// Stand-in for javax.agent.service.directory.AgentDescription (Java Agent Services API, served
// nowhere): an entity known to the directory, named by its GUID.
package javax.agent.service.directory;

public interface AgentDescription {

    String getGUID();
}
