// Stand-in for javax.agent.JasBean (Java Agent Services API, served nowhere): the agent start-up
// information handed to createKAoSAgentDescription; the project uses it only as a type.
package javax.agent;

public class JasBean {
}
