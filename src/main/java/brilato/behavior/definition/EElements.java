package brilato.behavior.definition;

/**
 * Elements of a behavior definition; each constant names an attribute of a behavior in the definitions file.
 */
public enum EElements {
	id, name
}
