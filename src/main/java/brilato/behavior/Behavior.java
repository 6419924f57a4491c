package brilato.behavior;

import java.util.Random;

/**
 * A behavior draws the changes of experts' opinions. Every behavior has the Float parameters minimum and maximum
 * and the Integer parameter seed: the changes are drawn uniformly between minimum and maximum by a random
 * generator started from seed, so the same values always give the same changes.
 */
public class Behavior {

	public static final String MINIMUM = "minimum";
	public static final String MAXIMUM = "maximum";
	public static final String SEED = "seed";

	private Parameters parameters;

	public Behavior(Parameters parameters) {
		this.parameters = parameters;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return n changes drawn from the current values of the parameters.
	 * @throws IllegalArgumentException when minimum is greater than maximum.
	 */
	public double[] getNChanges(int n) {
		float minimum = (Float) parameters.getParameter(MINIMUM).getCurrentValue();
		float maximum = (Float) parameters.getParameter(MAXIMUM).getCurrentValue();
		int seed = (Integer) parameters.getParameter(SEED).getCurrentValue();
		if (minimum > maximum)
			throw new IllegalArgumentException(
					"The minimum (" + minimum + ") is greater than the maximum (" + maximum + ").");
		Random random = new Random(seed);
		double[] changes = new double[n];
		for (int i = 0; i < n; i++)
			changes[i] = minimum + random.nextDouble() * (maximum - minimum);
		return changes;
	}
}
