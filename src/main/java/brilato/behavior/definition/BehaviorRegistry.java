package brilato.behavior.definition;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The definition of one behavior, read from a behavior element of the definitions file, with its parameters in
 * the order they are defined.
 */
public class BehaviorRegistry {

	private final Element element;
	private final Map<String, ParameterRegistry> parameters = new LinkedHashMap<>();

	public BehaviorRegistry(Element element) {
		this.element = element;
		NodeList nodes = element.getElementsByTagName("parameter");
		for (int i = 0; i < nodes.getLength(); i++) {
			ParameterRegistry parameter = new ParameterRegistry((Element) nodes.item(i));
			parameters.put(parameter.getElement(EParameterElements.id), parameter);
		}
	}

	public String getElement(EElements behaviorElement) {
		return ParameterRegistry.attribute(element, behaviorElement.name());
	}

	public String[] getParametersIDs() {
		return parameters.keySet().toArray(new String[0]);
	}

	public ParameterRegistry getParameterRegistry(String id) {
		return parameters.get(id);
	}
}
