package brilato.behavior.service;

import brilato.behavior.Attitude;
import brilato.behavior.Behavior;
import brilato.behavior.definition.BehaviorRegistry;

public interface IBehaviorService {

	String SELECTION_TOPIC = "BEHAVIORS/BEHAVIOR/SELECTION";
	String ATTITUDE_TOPIC = "BEHAVIORS/BEHAVIOR/ATTITUDE";

	/**
	 * @return the ids of the behaviors, in the order they are defined.
	 */
	String[] getIDs();

	/**
	 * @return the definition of the behavior, or null for an unknown id or null.
	 */
	BehaviorRegistry getRegistry(String id);

	Behavior getBehavior(String id);

	String getSelection();

	/**
	 * Selects a behavior, or none with null, and makes an attitude of its current values the current one.
	 */
	void setSelection(String id);

	Attitude getAttitude();

	/**
	 * Makes the attitude the current one, and its values those of the selected behavior.
	 */
	void setAttitude(Attitude attitude);

	/**
	 * @return n changes of the behavior, drawn in the statistical environment.
	 * @throws IllegalArgumentException for an unknown environment, or values the behavior rejects.
	 */
	double[] getNChanges(String id, String statisticalEnvironment, int n);
}
