/*
 * Plain data holder of public String fields, one per text the GUI shows: limits, button captions,
 * tooltips, and confirmation or failure messages. Every field starts null, and no code in this
 * class sets them.
 */
package brilato.behavior.gui.l10n;

public class Messages {
	public String Lower_limit;
	public String Upper_limit;
	public String Default_value;
	public String Try;
	public String Save;
	public String Reset_default;
	public String Reset_parameters;
	public String font;
	public String Behaviors;
	public String modify_parameters;
	public String modify_behaviors_parameters;
	public String generate_a_set_of_changes;
	public String Close;
	public String save_changes_in_parameters;
	public String value;
	public String reset_parameters_confirmation;
	public String non_acceptance_value;
	public String Generated_values;
	public String Generation_of_recommendations_fail;
	public String there_is_no_attitude_to_set;
	public String Random_changes;
	public String Expert;
	public String Change;
	public String id;
}
