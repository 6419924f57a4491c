/*
 * Copies a spinner's edited text into one named parameter of a Parameters set on each SWT modify
 * event. The text is parsed by the parameter's type, Integer or Float, and a value equal to the
 * default is stored as null; unparseable text leaves the parameter unchanged.
 */
package brilato.behavior.gui.listener;

import brilato.behavior.Parameter;
import brilato.behavior.Parameters;
import brilato.behavior.definition.EParameterTypes;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Spinner;

public class ParameterSpinnerModifyListener implements ModifyListener {
	
	private static final String SPINNER_DECIMAL_SEPARATOR = ",";
	private static final String JAVA_DECIMAL_SEPARATOR = ".";
	private String id;
	private Spinner spinner;
	private Parameters parameters;
	
	@SuppressWarnings("unused")
	private ParameterSpinnerModifyListener(){}
	
	public ParameterSpinnerModifyListener(Parameters parameters, String id, Spinner spinner){
		this();
		this.parameters = parameters;
		this.id = id;
		this.spinner = spinner;
	}
	
	@Override
	public void modifyText(ModifyEvent e) {
		Object value = null;
		Parameter parameter = parameters.getParameter(id);
		Object defaultValue = parameter.getDefaultValue();
		EParameterTypes type = parameter.getType();
		String text = spinner.getText();
		
		// While the user edits, the text may be no number yet (empty, or only "-"): the value then
		// stays as it was until the text is one.
		try {
			switch (type) {
				case Integer:
					value = Integer.parseInt(text);
					// A value matching the default is cleared: with default 5, the text "5" stores
					// null and the text "6" stores 6.
					if ( ((Integer)value).intValue() == ((Integer)defaultValue).intValue() ) {
						value = null;
					}
					break;
				case Float:
					// Float.parseFloat needs a dot, so a spinner text of "1,5" becomes "1.5"
					// before parsing.
					text = text.replace(SPINNER_DECIMAL_SEPARATOR, JAVA_DECIMAL_SEPARATOR);
					value = Float.parseFloat(text);
					if ( ((Float)value).floatValue() == ((Float)defaultValue).floatValue() ) {
						value = null;
					}
					break;
				// Any other type keeps value null, which is then stored.
				default:
					break;
			}
		} catch (NumberFormatException nfe) {
			return;
		}
		
		parameter.setValue(value);
	}

}
