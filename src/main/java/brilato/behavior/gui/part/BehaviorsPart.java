/*
 * Builds the behaviors view as two columns: a bordered left column holding the behaviors list and
 * a right column holding the simulation panel. Each panel is created under its column and then
 * injected from the part's context, which runs its @PostConstruct setup. Part focus is passed to
 * the behaviors list.
 */
package brilato.behavior.gui.part;

import brilato.behavior.gui.composite.BehaviorSimulationPanel;
import brilato.behavior.gui.composite.BehaviorsPanel;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BehaviorsPart 
{
	public static final String ID = "brilato.behavior.behaviors.part";

	private Composite parent;

	private Composite leftColumn;  
	private BehaviorsPanel behaviorsPanel;
	
	private Composite rightColumn;
	
	@Inject
	private IEclipseContext context;

	@PostConstruct
	public void createControls(Composite parent) 
	{
		this.parent = parent;
		// Two columns of unequal width, with no spacing between them.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).applyTo(parent);
		createLeftColumn();
		createRightColumn();
	}
	
	private void createLeftColumn() 
	{
    	this.leftColumn = new Composite(parent, SWT.BORDER);
		// Without horizontal grab, the left column takes its content's width and all extra width
		// goes to the right column.
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(leftColumn);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(leftColumn);
		createBehaviorsPanel();
	}

	private void createBehaviorsPanel() 
	{
		behaviorsPanel = addWidget(new BehaviorsPanel(leftColumn, SWT.NONE));
		// Keeps the list at least MIN_WIDTH by MIN_HEIGHT (225 by 100) while it fills the column's
		// height.
		GridDataFactory.swtDefaults().minSize(BehaviorsPanel.MIN_WIDTH, BehaviorsPanel.MIN_HEIGHT).align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(behaviorsPanel);
	}

	private <T> T addWidget(T widget) 
	{
		ContextInjectionFactory.inject(widget, context);
		return widget;
	}
	
	private void createRightColumn() 
	{
    	this.rightColumn = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(rightColumn);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(rightColumn);
		createBehaviorSimulationPanel();
	}

	private void createBehaviorSimulationPanel() 
	{
		final Composite behaviorSimulationPanel = addWidget(new BehaviorSimulationPanel(rightColumn, SWT.BORDER));
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(behaviorSimulationPanel);
	}
	
	/**
	 * Called when the part is activated; BehaviorsPanel.setFocus may decline, for example on Linux
	 * when no row is selected.
	 */
	@Focus
	private void setFocus() 
	{
		behaviorsPanel.setFocus();
	}

}
