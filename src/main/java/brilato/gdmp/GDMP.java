package brilato.gdmp;

import java.util.List;

/**
 * A group decision making problem, with its experts.
 */
public class GDMP {

	private final List<String> experts;

	public GDMP(List<String> experts) {
		this.experts = experts;
	}

	public List<String> getExperts() {
		return experts;
	}
}
