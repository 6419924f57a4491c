package brilato.behavior.definition;

import org.w3c.dom.Element;

/**
 * The definition of one parameter, read from a parameter element of the definitions file.
 */
public class ParameterRegistry {

	private final Element element;

	public ParameterRegistry(Element element) {
		this.element = element;
	}

	/**
	 * @return the attribute named after the element, or null when the definition leaves it out.
	 */
	public String getElement(EParameterElements parameterElement) {
		return attribute(element, parameterElement.name());
	}

	static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
