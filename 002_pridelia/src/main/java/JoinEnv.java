/*
 * Holds the two tuples of a join together with maps giving each join-criteria attribute's position
 * and type; the constructor sets all four fields.
 */
import java.util.HashMap;

import pridelia.api.Tuple;

public class JoinEnv implements Env {
	Tuple lhs, rhs;
	public HashMap posOfCriteriaAttr;
	public HashMap typeOfCriteriaAttr;

	public JoinEnv(HashMap posOfCriteriaAttr, HashMap typeOfCriteriaAttr,
			Tuple lhs, Tuple rhs) {
		this.lhs = lhs;
		this.rhs = rhs;
		this.posOfCriteriaAttr = posOfCriteriaAttr;
		this.typeOfCriteriaAttr = typeOfCriteriaAttr;
	}

	public Tuple getLhs() {
		return lhs;
	}

	public Tuple getRhs() {
		return rhs;
	}

}
