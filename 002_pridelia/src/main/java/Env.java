/**
 * The environment an Evaluator reads attribute values from: one tuple (SelectEnv) or the two
 * tuples of a join (JoinEnv).
 */
public interface Env {
}
