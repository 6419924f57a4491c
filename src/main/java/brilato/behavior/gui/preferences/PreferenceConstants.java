/*
 * Shared string constants naming a preference node path and one setting key.
 */
package brilato.behavior.gui.preferences;

public interface PreferenceConstants {

    final String NODEPATH = "brilato.behavior.gui";

    final String BEHAVIOR_SIMULATION_CHART_FUNCTIONS_KEY = "behavior.simulation.chart.functions";

}
