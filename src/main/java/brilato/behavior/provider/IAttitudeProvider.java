package brilato.behavior.provider;

import brilato.behavior.Attitude;

import java.util.Map;

public interface IAttitudeProvider {

	/**
	 * @param file   the attitude's file, or null for a new one.
	 * @param values the text of each parameter's value, by parameter id.
	 * @return the attitude of the selected behavior with those values, saved in its file.
	 */
	Attitude createAttitude(String file, Map<String, String> values);
}
