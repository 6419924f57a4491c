/*
 * Shows every behavior known to the behavior service in a one-column table and lets the user edit
 * the selected behavior's numeric parameters with spinners. Selecting a behavior builds a panel
 * with a label and a spinner for each of its parameters. The spinners edit a working copy,
 * newParameters, while the behavior's own Parameters object, selectedBehaviorParameters, changes
 * only when saveChanges copies values into it. Changing the selection, clearing it or closing the
 * dialog first compares the copy with the current values and asks whether to save. Disposing the
 * panel nulls all per-selection fields, and the selection listener relies on that null to tell a
 * first selection from a change. The Try button briefly puts the copy on the behavior to generate
 * sample values, and Reset clears the stored values to null and rebuilds the panel.
 */
package brilato.behavior.gui.dialog;

import brilato.behavior.Behavior;
import brilato.behavior.Parameter;
import brilato.behavior.Parameters;
import brilato.behavior.definition.BehaviorRegistry;
import brilato.behavior.definition.EElements;
import brilato.behavior.definition.EParameterElements;
import brilato.behavior.definition.EParameterTypes;
import brilato.behavior.definition.ParameterRegistry;
import brilato.behavior.gui.columnlabelprovider.BehaviorColumnLabelProvider;
import brilato.behavior.gui.icons.Icons;
import brilato.behavior.gui.l10n.Messages;
import brilato.behavior.gui.listener.ParameterSpinnerModifyListener;
import brilato.behavior.service.IBehaviorService;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class BehaviorsParametersModificatorDialog extends Dialog {	
	
	/**
	 * Plug-in id that ResourceManager.getPluginImage uses to load the button icons.
	 */
	private static final String PLUGIN_ID= "brilato.behavior.gui";
	
	private static final int BEHAVIORS_COLUMN_WIDTH= 200;
	private static final int WIDTH= 400;
	private static final int HEIGHT= 400;
	private static final int FONT_SIZE= 9;
	
	/**
	 * Save and Close reuse the standard OK and Cancel ids, so Dialog sends them to okPressed and
	 * cancelPressed; Dialog gives RESET_ID no handling, so only its own selection listener acts on
	 * it.
	 */
	private static final int SAVE_ID= IDialogConstants.OK_ID;
	private static final int RESET_ID= 13;
	private static final int CLOSE_ID= IDialogConstants.CANCEL_ID;
	/**
	 * MessageDialog.open returns the index of the pressed button, so these codes match the order
	 * of the label arrays. In the two-button reset box, index 1 is Cancel, and only YES_CODE is
	 * tested there.
	 */
	private static final int YES_CODE= 0;
	private static final int NO_CODE= 1;
	private static final int CANCEL_CODE= 2;
	/**
	 * How many values Try asks for. The same number appears in the button tooltip and bounds the
	 * loop that formats the result.
	 */
	private static final int TRY_VALUE= 10;
	
	private static final String STATISTICAL_ENVIRONMENT= "brilato.statisticalenvironment.java";
	
	private Composite container;
	
	private TableViewer behaviorsViewer;
	private Table behaviorsTable;

	/**
	 * Registry of the behavior whose panel is shown. Null means there is no panel, which
	 * firstSelection and emptySelectionAfterSelection test.
	 */
	private BehaviorRegistry selectedBehaviorRegistry= null;
	private Behavior selectedBehavior= null;
	private Composite behaviorParametersPanelComposite= null;	
	private Parameters newParameters= null;				// parameters in use by the spinners
	private Parameters selectedBehaviorParameters= null;// behaviors current parameters
	/**
	 * One modify listener per spinner, keyed by parameter id. The map is filled as spinners are
	 * built and cleared when the panel is disposed.
	 */
	private Map<String, ParameterSpinnerModifyListener> parametersSpinnersModifyListeners= null;
	
	@Inject private IBehaviorService behaviorService;
	@Inject @Translation private Messages messages;
	@Inject @Translation private Icons icons;
	
	@Inject
	public BehaviorsParametersModificatorDialog(@Named(IServiceConstants.ACTIVE_SHELL)Shell parent) {
		super(parent);
	}
	
	/**
	 * The table must exist before the listener is hooked and the input is set. The container's
	 * two-column grid puts the table on the left and the parameters panel on the right.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {	
		container= (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
		
		createBehaviorTable();		
		hookSelectionChangeListener();
		setInput();
		
		getShell().setText(messages.modify_behaviors_parameters);
		
		return container;
	}

	private void createBehaviorTable() {
		// SWT.SINGLE keeps the selection to one row, so the listener only ever reads the first
		// element.
		behaviorsViewer= new TableViewer(container, SWT.SINGLE|SWT.BORDER);
		behaviorsTable= behaviorsViewer.getTable();
		behaviorsTable.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE , SWT.NORMAL));
		behaviorsTable.setLinesVisible(true);
		behaviorsTable.setHeaderVisible(true);
		// The table fills the height but takes no spare width, so the panel added later gets the
		// remaining horizontal space.
		behaviorsTable.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		behaviorsViewer.setContentProvider(new ArrayContentProvider());
		
		TableViewerColumn behaviorsViewerColumn= new TableViewerColumn(behaviorsViewer, SWT.LEFT);
		TableColumn behaviorsColumn= behaviorsViewerColumn.getColumn();
		behaviorsColumn.setText(messages.Behaviors);
		behaviorsColumn.setWidth(BEHAVIORS_COLUMN_WIDTH);
		behaviorsColumn.setResizable(false);
		behaviorsColumn.setMoveable(false);
		behaviorsViewerColumn.setLabelProvider(new BehaviorColumnLabelProvider());
		
		// Makes the viewer show cell tooltips taken from its column label provider.
		ColumnViewerToolTipSupport.enableFor(behaviorsViewer, ToolTip.NO_RECREATE);
	}	
		
	private void hookSelectionChangeListener() {
		ISelectionChangedListener listener= new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection= (StructuredSelection) event.getSelection();			
				
				// The branches are tested in this order. Selecting the same behavior again (same
				// id) matches none of them and does nothing.
				if (emptySelectionAfterSelection(selection)) {
					unselect();
				} else if (firstSelection(selection)) {
					select(selection);
				} else if (selectionOfDifferentBehavior(selection)) {
					selectDifferent(selection);
				}
			}	
			
			private boolean emptySelectionAfterSelection(StructuredSelection selection) {
				if (selection.isEmpty() && selectedBehaviorRegistry != null) 
					return true;
				return false;
			}	

			// Disposing the panel fires its dispose listener, which nulls
			// selectedBehaviorRegistry, so the next selection counts as a first selection.
			private void unselect() {
				if (requestDoItSelectionChange())  
					behaviorParametersPanelComposite.dispose();
				else 									
					selectPreviousBehavior();
			}

			// Setting the selection fires this listener again. The id is unchanged, so no branch
			// matches and the kept panel stays as it is.
			private void selectPreviousBehavior() {
				behaviorsViewer.setSelection(new StructuredSelection(selectedBehaviorRegistry));
			}			
			
			private boolean firstSelection(StructuredSelection selection) {
				if (!selection.isEmpty() && selectedBehaviorRegistry == null) 
					return true;
				return false;
			}
						
			private void select(StructuredSelection selection) {
				selectedBehaviorRegistry= (BehaviorRegistry) selection.getFirstElement();
				createBehaviorParametersPanel();
			}
			
			private boolean selectionOfDifferentBehavior(StructuredSelection selection) {
				if (newSelection(selection) && differentBehaviorSelected(selection)) 
					return true;
				return false; 
			}	
			
			private boolean newSelection(StructuredSelection selection) {
				if (!selection.isEmpty() && selectedBehaviorRegistry != null)
					return true;
				return false;
			}	
			
			// Behaviors are compared by their id strings, so two registry objects with the same id
			// count as the same behavior.
			private boolean differentBehaviorSelected(StructuredSelection selection) {
				String oldSelectionId= selectedBehaviorRegistry.getElement(EElements.id);
				String newSelectionId= ((BehaviorRegistry) selection.getFirstElement()).getElement(EElements.id);	
				return !oldSelectionId.equals(newSelectionId);
			}

			// The panel is disposed before the new registry is stored. Disposing it nulls
			// selectedBehaviorRegistry, so storing first would leave the field null.
			private void selectDifferent(StructuredSelection selection) {
				if (requestDoItSelectionChange()) {
					behaviorParametersPanelComposite.dispose();
					selectedBehaviorRegistry= (BehaviorRegistry) selection.getFirstElement();
					createBehaviorParametersPanel();
				} else {
					selectPreviousBehavior();
				}
			}
		};
		behaviorsViewer.addSelectionChangedListener(listener);
	}
	
	/**
	 * Given that parameters may be changed, if are there changes a message box is opened 
	 * in order to request to the user if the changes should be saved or not. 
	 * 
	 * @return if the selection should be changed or if the user has cancelled it.
	 */																	
	private boolean requestDoItSelectionChange() {			
		// With no pending changes no box is shown, and the method returns true.
		boolean doit= true;				
		
		if (thereAreChanges()) {
			// The cases follow the button order Yes, No, Cancel in requestSaveChangesConfirmation,
			// because MessageDialog.open returns the index of the pressed button. Closing the box
			// (Escape or its close button) returns -1, which counts as Cancel.
			switch(requestSaveChangesConfirmation()){
				case YES_CODE:
					saveChanges();
					doit= true;
					break;
		
				case NO_CODE:
					doit= true;
					break;

				case CANCEL_CODE:
				default:
					doit= false;
			}
		}		
		
		return doit;		
	}	
	
	private int requestSaveChangesConfirmation() {
		Shell shell= container.getShell();
		String title= messages.modify_parameters;
		Image titleImage= null; 
		String message= messages.save_changes_in_parameters;
		int imageType= MessageDialog.QUESTION_WITH_CANCEL;
		String[] buttonLabels= {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
								IDialogConstants.CANCEL_LABEL};
		// Index 0 makes Yes the default button.
		int index= 0;
		
		MessageDialog dialog= new MessageDialog(shell, title, titleImage, message, imageType,
												buttonLabels, index);
		
		return dialog.open();
	}
	
	/**
	 * Builds one registry per id, in the order getIDs returns them, and the table lists them in
	 * that order.
	 */
	private void setInput() {		
		String[] ids= behaviorService.getIDs();
		int behaviors= ids.length;
		BehaviorRegistry[] result= new BehaviorRegistry[behaviors];
		
		for (int behavior= 0; behavior < behaviors; behavior++) {
			result[behavior]= behaviorService.getRegistry(ids[behavior]);
		}
		
		behaviorsViewer.setInput(result);
	}
	
	/**
	 * The composite is created before any label or spinner because they are its children.
	 * newParameters must be fresh before copyParameter adds to it. Each id comes from the
	 * behavior's own parameters, and its metadata comes from the registry. Each label and spinner
	 * pair fills one row of the two-column grid.
	 */
	private void createBehaviorParametersPanel() {
		selectedBehavior= behaviorService.getBehavior(selectedBehaviorRegistry.getElement(EElements.id));		
		
		createBehaviorParametersPanelComposite();
		parametersSpinnersModifyListeners= new HashMap<>();				
		selectedBehaviorParameters= selectedBehavior.getParameters();
		newParameters= new Parameters();
					
		for (String id: selectedBehaviorParameters.getParametersIDs()) {
			ParameterRegistry parameterRegistry= selectedBehaviorRegistry.getParameterRegistry(id);
			Parameter parameter= copyParameter(parameterRegistry);
			
			createParameterLabel(parameter);
			createParameterSpinner(parameter);
		}
		
		createTryButton();		
		// Ties the cleanup of all per-selection state to the panel's disposal, whatever caused it.
		addBenaviorParametersPanelDisposeListener();
		// The panel is added after the dialog is already showing, so the container must be laid
		// out again for it to get a size.
		container.layout();			
	}
	
	private void createBehaviorParametersPanelComposite() {
		behaviorParametersPanelComposite= new Composite(container, SWT.NONE);
		behaviorParametersPanelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		behaviorParametersPanelComposite.setLayout(new GridLayout(2, false));
	}
	
	/**
	 * Builds the parameter in newParameters from the registry metadata, then gives it the
	 * behavior's current value. That value can be null, and createSpinnerControl then shows the
	 * default. The instance returned is the one held by newParameters.
	 */
	private Parameter copyParameter(ParameterRegistry parameterRegistry) {
		Parameter result= null;
		
		// copies all the information except the value
		newParameters.addParameter(
				new Parameter(parameterRegistry.getElement(EParameterElements.id), 
							  parameterRegistry.getElement(EParameterElements.description), 
							  parameterRegistry.getElement(EParameterElements.type),
							  parameterRegistry.getElement(EParameterElements.default_value),
							  parameterRegistry.getElement(EParameterElements.lower_limit),
							  parameterRegistry.getElement(EParameterElements.upper_limit)));
		
		result= newParameters.getParameter(parameterRegistry.getElement(EParameterElements.id));		
		result.setValue(selectedBehaviorParameters.getParameter(
												parameterRegistry.getElement(EParameterElements.id))
								   .getValue());		

		return result;
	}
	
	private void createParameterLabel(Parameter parameter) {
		Label label= new Label(behaviorParametersPanelComposite, SWT.NONE);
		label.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE , SWT.NORMAL));
		label.setText(parameter.getId());
		label.setToolTipText(parameter.getDescription());
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
	}
	
	private void createParameterSpinner(Parameter parameter) {
		Spinner spinner= createSpinnerControl(parameter);			
		setToolTipForSpinner(spinner, parameter);		
		createSpinnerModifyListener(spinner, parameter);
	}
	
	private Spinner createSpinnerControl(Parameter parameter) {
		Object defaultValue= parameter.getDefaultValue();
		Object lowerLimit= parameter.getLowerLimit();
		Object upperLimit= parameter.getUpperLimit();
		Object value= parameter.getValue();
		Spinner spinner= new Spinner(behaviorParametersPanelComposite, SWT.BORDER);
		spinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		spinner.setFont(SWTResourceManager.getFont(messages.font, FONT_SIZE , SWT.NORMAL));
		
		int selection;
		int minimum;
		int maximum;
		int digits;

		// Float values are held in the spinner as hundredths with two digits shown. For example,
		// 0.35f becomes selection 35 and is displayed as 0.35, and a lower limit of 1.5f becomes
		// minimum 150. A null value falls back to the default, and a null limit leaves that end
		// open at the int bound.
		if (EParameterTypes.Float.equals(parameter.getType())) {
			selection= value != null ? Math.round(((Float) value) * 100) 
									 : Math.round(((Float) defaultValue) * 100);
			minimum= lowerLimit != null ? Math.round(((Float) lowerLimit) * 100) : Integer.MIN_VALUE;
			maximum= upperLimit != null ? Math.round(((Float) upperLimit) * 100) : Integer.MAX_VALUE;
			digits= 2;
		} else {
			selection= value != null ? (Integer) value : (Integer) defaultValue;
			minimum= lowerLimit != null ? (Integer) lowerLimit : Integer.MIN_VALUE;
			maximum= upperLimit != null ? (Integer) upperLimit : Integer.MAX_VALUE;
			digits= 0;
		}				
		spinner.setDigits(digits);			
		// The range is opened first: a minimum above the spinner's first maximum (100) would
		// otherwise be ignored.
		spinner.setMaximum(Integer.MAX_VALUE);
		spinner.setMinimum(minimum);
		spinner.setMaximum(maximum);
		// The selection is set after the final range is in place.
		spinner.setSelection(selection);
		
		return spinner;
	}

	/**
	 * Builds the type name, then one line each for the default and for any limit that is set.
	 * MessageFormat formats numbers for the locale, so a default of 1000 can appear as 1,000.
	 */
	private void setToolTipForSpinner(Spinner spinner, Parameter parameter) {
		EParameterTypes type= parameter.getType();
		Object lowerLimit= parameter.getLowerLimit();
		Object upperLimit= parameter.getUpperLimit();
		Object defaultValue= parameter.getDefaultValue();		
			
		StringBuilder toolTipString= new StringBuilder(type + " " + messages.value);
		String toolTipLinePlaceHolder= "\n {0}: {1}";
		toolTipString.append(MessageFormat.format(toolTipLinePlaceHolder, messages.Default_value, defaultValue));
		
		if (lowerLimit != null) {
			toolTipString.append(MessageFormat.format(toolTipLinePlaceHolder, messages.Lower_limit, lowerLimit));
		}
		
		if (upperLimit != null) {
			toolTipString.append(MessageFormat.format(toolTipLinePlaceHolder, messages.Upper_limit, upperLimit));
		}	
		
		spinner.setToolTipText(toolTipString.toString());
	}
	
	/**
	 * The listener gets the working copy and the parameter id, so spinner edits go to
	 * newParameters and never directly to the behavior.
	 */
	private void createSpinnerModifyListener(Spinner spinner, Parameter parameter) {
		ParameterSpinnerModifyListener parameterSpinnerModifyListener= 
				new ParameterSpinnerModifyListener(newParameters, parameter.getId(), spinner);
		
		parametersSpinnersModifyListeners.put(parameter.getId(), parameterSpinnerModifyListener);
		spinner.addModifyListener(parameterSpinnerModifyListener);		
	}
	
	private void createTryButton() {
		Button button= new Button(behaviorParametersPanelComposite, SWT.PUSH);
		// Spans both grid columns below the last parameter row.
		button.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, true, 2, 1));		
		button.setText(messages.Try);
		
		String toolTipText= MessageFormat.format(messages.generate_a_set_of_changes, TRY_VALUE); 
		button.setToolTipText(toolTipText);
		button.setImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.random));		
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Puts the working copy on the behavior so getNChanges works from the edited
				// values. The finally block restores the original Parameters object even if
				// generation fails.
				selectedBehavior.setParameters(newParameters);
				try {
					double[] changes=
						behaviorService.getNChanges(selectedBehaviorRegistry.getElement(EElements.id),
														  STATISTICAL_ENVIRONMENT, TRY_VALUE);				
					
					StringBuilder valuesInStringFormat= new StringBuilder();
					// Reads the first TRY_VALUE entries, so the returned array must hold at least
					// that many.
					for (int i= 0; i < TRY_VALUE; ++i) {
						// Rounds to two decimals, for example 3.14159 becomes 314, which becomes
						// 3.14.
						double v= Math.round(changes[i] * 100) / 100.0;
						
						if (i > 0) {
							valuesInStringFormat.append(", ");
						}
						valuesInStringFormat.append(v);
					}
					
					// The message is the bracketed, comma-separated list, a blank line, then the
					// localized note.
					String message= MessageFormat.format("[{0}]\n\n{1}", 
															valuesInStringFormat,
															messages.non_acceptance_value);
					
					MessageDialog.openInformation(container.getShell(), messages.Generated_values, message);					
				} catch (IllegalArgumentException iae) {
					MessageDialog.openInformation(container.getShell(), 
												  messages.Generation_of_recommendations_fail,
												  iae.getMessage());
				} finally {
					selectedBehavior.setParameters(selectedBehaviorParameters);
				}
			}
		});
	}
	
	/**
	 * Once the panel is gone, newParameters is null, so thereAreChanges and
	 * thereArechangesRespectDefaultValues return false until a new panel exists.
	 */
	private void addBenaviorParametersPanelDisposeListener() {
		DisposeListener listener= new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				parametersSpinnersModifyListeners.clear();
				parametersSpinnersModifyListeners= null;
				selectedBehaviorRegistry= null;
				selectedBehavior= null;
				selectedBehaviorParameters= null;
				newParameters= null;
			}
		};
		behaviorParametersPanelComposite.addDisposeListener(listener);
	}
	
	/**
	 * Compares the working copy with the current values one id at a time. Both values null counts
	 * as unchanged, and exactly one null counts as a change; for example, a stored null with an
	 * edited 5 returns true. Otherwise values are compared by type, and a type other than Integer
	 * or Float never counts as changed.
	 */
	private boolean thereAreChanges() {	
		if (newParameters != null && selectedBehaviorParameters != null) {
			Parameter newParameter;
			Parameter oldParameter;
			EParameterTypes type;
			Object newValue;
			Object oldValue;
			
			for (String id: newParameters.getParametersIDs()) {
				newParameter= newParameters.getParameter(id);
				oldParameter= selectedBehaviorParameters.getParameter(id);
				newValue= newParameter.getValue();
				oldValue= oldParameter.getValue();
				
				if (newValue != null || oldValue != null) {
					if (newValue == null || oldValue == null) {
						return true;
					} else {
						type= newParameter.getType();
						switch (type) {
							case Integer:
								if (((Integer) newValue).intValue() != ((Integer) oldValue).intValue()) {
									return true;
								}
								break;
							
							case Float:
								if (((Float) newValue).floatValue() != ((Float) oldValue).floatValue()) {
									return true;
								}
						}
					}
				}				
			}
			return false;
		}
		return false;
	}
	
	/**
	 * @return changes over parameters default values.
	 */
	private boolean thereArechangesRespectDefaultValues() {	
		if (newParameters != null) {
			Parameter parameter;
			EParameterTypes type;
			Object value;
			Object defaultValue;
			
			for (String id: newParameters.getParametersIDs()) {
				parameter= newParameters.getParameter(id);
				value= parameter.getValue();
				if (value != null) {
					defaultValue= parameter.getDefaultValue();
					type= parameter.getType();
					
					switch (type) {
						case Integer:
							if (((Integer) value).intValue() != ((Integer) defaultValue).intValue()) {
								return true;
							}
							break;
						
						case Float:
							if (((Float) value).floatValue() !=( (Float) defaultValue).floatValue()) {
								return true;
							}
					}
				}				
			}
			return false;
		}
		return false;
	}
		
	/**
	 * Copies every working value into the behavior's Parameters, nulls included. It needs a panel
	 * to exist, because both fields are null otherwise.
	 */
	private void saveChanges() {
		for (String id: newParameters.getParametersIDs()) {
			selectedBehaviorParameters.getParameter(id)
									  .setValue(newParameters.getParameter(id).getValue());
		}			
	}
	
	/**
	 * Null marks a value as unset, and createSpinnerControl then falls back to the default.
	 */
	private void resetDefault() {
		for (String id: selectedBehaviorParameters.getParametersIDs()) {
			selectedBehaviorParameters.getParameter(id).setValue(null);
		}			
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		GridData gridData= (GridData) parent.getLayoutData();
		// Centers the button bar under the dialog.
		gridData.horizontalAlignment= SWT.CENTER;
		
		Button button= createButton(parent, SAVE_ID, messages.Save, true);
		button.setImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.save));
		
		button= createButton(parent, CLOSE_ID, messages.Close, false);
		button.setImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.close));
		
		button= createButton(parent, RESET_ID, messages.Reset_default, false);
		button.setImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.reset));	
		getButton(RESET_ID).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check returns false when no panel exists, so resetDefault only runs while
				// selectedBehaviorParameters is set. Pending spinner edits are discarded without a
				// save prompt.
				if (thereArechangesRespectDefaultValues()) {
					MessageDialog dg= new MessageDialog(container.getShell(), messages.Reset_parameters,null, 
															messages.reset_parameters_confirmation, 
															MessageDialog.QUESTION_WITH_CANCEL, 
															new String[] {IDialogConstants.YES_LABEL,
																		  IDialogConstants.CANCEL_LABEL}, 0);	

					int result= dg.open(); 
					if (result == YES_CODE) {
						resetDefault();
						// The registry is kept in a local because disposing the panel nulls the
						// field.
						BehaviorRegistry old_selection= selectedBehaviorRegistry;
						behaviorParametersPanelComposite.dispose();
						
						// After the dispose, the empty selection matches no branch. Selecting the
						// old registry then counts as a first selection and rebuilds the panel
						// from the cleared values, so the spinners show the defaults.
						behaviorsViewer.setSelection(new StructuredSelection());
						behaviorsViewer.setSelection(new StructuredSelection(old_selection));
					}
				}
			}
		});
	}

	@Override
	protected void okPressed() {
		if (thereAreChanges()) {
			saveChanges();
		}
		
	}	
	
	@Override
	protected void cancelPressed() {
		// The dialog closes only if there are no changes, or the user answers Yes or No; Cancel or
		// dismissing the box keeps it open.
		if (requestDoItSelectionChange()) {
			super.cancelPressed();	
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(WIDTH, HEIGHT);
	}
}
