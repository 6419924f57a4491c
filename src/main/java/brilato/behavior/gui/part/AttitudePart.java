/*
 * Shows either an attitude panel or a centered message that there is no attitude to set, depending
 * on whether the behavior service holds a selection. setPanels runs once when the part is built
 * and again on each selection event. It disposes the composite that does not fit and creates the
 * other only if it is null or disposed, so a live panel is reused. Each run also clears the part's
 * dirty flag, and widgets are injected from the part's own context.
 */
package brilato.behavior.gui.part;

import brilato.behavior.gui.composite.AttitudePanel;
import brilato.behavior.gui.l10n.Messages;
import brilato.behavior.service.IBehaviorService;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class AttitudePart 
{
	public static final String ID = "brilato.behavior.attitude.part";
	
	/**
	 * Used as the layout's margin height, so it pads below the label as well as above it.
	 */
	private static final int THERE_IS_NO_ATTITUDE_LABEL_TOP_MARGIN = 5;

	private Composite parent;
	
	private Composite attitudePanel;
	private Composite thereIsNoAttitudeToSetComposite;

	@Inject
	private IBehaviorService behaviorService;

	@Inject
	private IEclipseContext context;
	
	@Inject
	private MDirtyable dirty;

	@Inject
	@Translation
	protected Messages messages;
		
    @PostConstruct
    public void createControls(Composite parent) 
    {
    	this.parent = parent;
    	GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).spacing(0, 0).applyTo(parent);
    	setPanels();
    }
    
	private void setPanels() 
	{
		boolean existsSelection = behaviorService.getSelection() != null;
		// Cleared on every call, even when the kind of panel shown does not change.
		dirty.setDirty(false);
		if (existsSelection) 
		{
			dispose(thereIsNoAttitudeToSetComposite);
			// Moving from one selected behavior to another keeps the existing AttitudePanel rather
			// than building a new one.
			if (isInvalidComposite(attitudePanel)) 
				createAttitudePanel();
			// Asks the parent to lay out again after children were disposed or added.
			attitudePanel.requestLayout();
		}
		else
		{
			dispose(attitudePanel);
			if (isInvalidComposite(thereIsNoAttitudeToSetComposite)) 
				createThereIsNoAttitudeToSetPanel();
			thereIsNoAttitudeToSetComposite.requestLayout();
		}
	}
	
	private void dispose(Composite composite) 
	{
		if (composite != null && !composite.isDisposed()) 
			composite.dispose();
	}

	private boolean isInvalidComposite(Composite composite) 
	{
		// True means the composite must be created again.
		if (composite == null || (composite != null && composite.isDisposed())) 
			return true;
		else
			return false;
	}
	
	private void createAttitudePanel() 
	{
		attitudePanel = addWidget(new AttitudePanel(parent, SWT.NONE));
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(attitudePanel);
	}
	
	private <T> T addWidget(T widget) 
	{
		// Fills the widget's @Inject members from the part's context after its constructor has
		// already run.
		ContextInjectionFactory.inject(widget, context);
		return widget;
	}

	private void createThereIsNoAttitudeToSetPanel() 
	{
		this.thereIsNoAttitudeToSetComposite = addWidget(new Composite(parent, SWT.NONE));
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(thereIsNoAttitudeToSetComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, THERE_IS_NO_ATTITUDE_LABEL_TOP_MARGIN).applyTo(thereIsNoAttitudeToSetComposite);

		final Label thereIsNoAttitudeToSetLabel = addWidget(new Label(thereIsNoAttitudeToSetComposite, SWT.CENTER | SWT.WRAP));
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(true, true).applyTo(thereIsNoAttitudeToSetLabel);
		thereIsNoAttitudeToSetLabel.setText(messages.there_is_no_attitude_to_set);
	}
	
	@Inject
	@Optional
	private void subscribeTopicBehaviorSelectionUpdated(
			@UIEventTopic("BEHAVIORS/BEHAVIOR/SELECTION") Map<String, String> event) 
	{
		// Selection events can still arrive after the part's parent is disposed.
		if (availablePart()) 
		{
			setPanels();
		}
	}

	private boolean availablePart() 
	{
		if (parent == null || parent.isDisposed()) 
		{
			return false;
		}
		return true;
	}
	
}
