/*
 * Handles a command by building the parameters dialog from the caller's Eclipse context and
 * opening it.
 */
package brilato.behavior.gui.command;

import brilato.behavior.gui.dialog.BehaviorsParametersModificatorDialog;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;

public class ModifyBehaviorsParametersHandler {

	public static final String ID = "brilato.behavior.gui.command.modify_behaviors_parameters";

	@Execute
	public void execute(IEclipseContext context) {
		// make constructs the dialog and fills its injected constructor arguments and fields from
		// the handler's context.
		BehaviorsParametersModificatorDialog dialog = ContextInjectionFactory.make(BehaviorsParametersModificatorDialog.class,
				context);

		dialog.open();
	}

}
