package brilato.behavior;

import brilato.behavior.definition.EParameterElements;
import brilato.behavior.definition.EParameterTypes;
import brilato.behavior.definition.ParameterRegistry;

import javax.inject.Inject;

/**
 * A parameter of a behavior: its definition, with the default and the limits read by its type, and its value. A
 * null value means the parameter is at its default; a null limit means there is none on that side.
 */
public class Parameter {

	private final String id;
	private final String description;
	private final EParameterTypes type;
	private final Object defaultValue;
	private final Object lowerLimit;
	private final Object upperLimit;
	private Object value;

	public Parameter(String id, String description, String type, String defaultValue, String lowerLimit,
			String upperLimit) {
		this.id = id;
		this.description = description;
		this.type = EParameterTypes.valueOf(type);
		this.defaultValue = this.type.parse(defaultValue);
		this.lowerLimit = this.type.parse(lowerLimit);
		this.upperLimit = this.type.parse(upperLimit);
	}

	@Inject
	public Parameter(ParameterRegistry registry) {
		this(registry.getElement(EParameterElements.id), registry.getElement(EParameterElements.description),
				registry.getElement(EParameterElements.type), registry.getElement(EParameterElements.default_value),
				registry.getElement(EParameterElements.lower_limit), registry.getElement(EParameterElements.upper_limit));
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public EParameterTypes getType() {
		return type;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object getLowerLimit() {
		return lowerLimit;
	}

	public Object getUpperLimit() {
		return upperLimit;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return the value, or the default while the value is null.
	 */
	public Object getCurrentValue() {
		return value != null ? value : defaultValue;
	}
}
