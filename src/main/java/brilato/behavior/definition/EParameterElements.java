package brilato.behavior.definition;

/**
 * Elements of a parameter definition; each constant names an attribute of a parameter in the definitions file.
 */
public enum EParameterElements {
	id, description, type, default_value, lower_limit, upper_limit
}
