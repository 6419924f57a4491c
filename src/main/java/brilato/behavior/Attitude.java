package brilato.behavior;

import java.util.Arrays;
import java.util.Objects;

/**
 * Values of the parameters of a behavior, kept in a file. Two attitudes are equal when they have the same file and
 * the same values.
 */
public class Attitude {

	private final String file;
	private final Parameters parameters;

	public Attitude(String file, Parameters parameters) {
		this.file = Objects.requireNonNull(file);
		this.parameters = parameters;
	}

	public String getFile() {
		return file;
	}

	public Parameter getParameter(String id) {
		return parameters.getParameter(id);
	}

	private Object[] values() {
		return Arrays.stream(parameters.getParametersIDs()).map(id -> getParameter(id).getValue()).toArray();
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof Attitude && file.equals(((Attitude) object).file)
				&& Arrays.equals(values(), ((Attitude) object).values());
	}

	@Override
	public int hashCode() {
		return Objects.hash(file, Arrays.hashCode(values()));
	}
}
