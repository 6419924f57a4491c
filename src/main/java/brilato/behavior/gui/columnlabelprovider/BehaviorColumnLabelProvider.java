package brilato.behavior.gui.columnlabelprovider;

import brilato.behavior.definition.BehaviorRegistry;
import brilato.behavior.definition.EElements;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Shows a BehaviorRegistry row by the behavior's name, with its id as the tooltip.
 */
public class BehaviorColumnLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		return ((BehaviorRegistry) element).getElement(EElements.name);
	}

	@Override
	public String getToolTipText(Object element) {
		return ((BehaviorRegistry) element).getElement(EElements.id);
	}
}
