package brilato.behavior.definition;

public enum EParameterTypes {
	Integer, Float;

	/**
	 * Reads a value of this type from its text. Null or blank text stands for no value and gives null.
	 */
	public Object parse(String text) {
		if (text == null || text.isBlank())
			return null;
		return this == Integer ? (Object) java.lang.Integer.valueOf(text.trim()) : java.lang.Float.valueOf(text.trim());
	}
}
