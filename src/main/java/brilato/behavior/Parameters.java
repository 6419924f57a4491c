/*
 * Keeps a behavior's parameters by id and gives the ids back in the order they were first added.
 */
package brilato.behavior;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters by id, in the order they are added.
 */
public class Parameters {

	private final Map<String, Parameter> parameters = new LinkedHashMap<>();

	public void addParameter(Parameter parameter) {
		// A repeated id replaces the earlier parameter but keeps its first position.
		parameters.put(parameter.getId(), parameter);
	}

	public Parameter getParameter(String id) {
		return parameters.get(id);
	}

	public String[] getParametersIDs() {
		return parameters.keySet().toArray(new String[0]);
	}
}
