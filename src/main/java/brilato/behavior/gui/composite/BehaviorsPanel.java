/*
 * Shows the behavior names from the behavior service as a sorted one-column table and keeps the
 * table's selection and the service's selection in step in both directions. After injection,
 * createContents sets the column layout, styles the composite and builds the viewer, whose input
 * comes from mapping each service ID to its name and inverting that map. Choosing a row turns the
 * name back into an ID and hands it to the service. A selection event on the topic makes the panel
 * read the service's selection back, with its own listener detached meanwhile so the change is not
 * pushed back to the service.
 */
package brilato.behavior.gui.composite;

import brilato.behavior.definition.EElements;
import brilato.behavior.gui.icons.Icons;
import brilato.behavior.gui.l10n.Messages;
import brilato.behavior.service.IBehaviorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class BehaviorsPanel extends Composite 
{
	/**
	 * CSS class name the styling engine attaches to this composite.
	 */
	private static final String CLASS_COMPOSITE= "TableViewerClassComposite";
	public static final int MIN_WIDTH = 225;
	public static final int MIN_HEIGHT = 100;
	
	protected TableViewer viewer;
	protected TableColumnLayout tableLayout;
	private ISelectionChangedListener selectionChangedListener;
	
	/**
	 * valuesById maps behavior ID to display name and valuesByName maps name back to ID; both are
	 * rebuilt only in setInput and are null before it runs.
	 */
	protected Map<String, String> valuesById;
	protected Map<String, String> valuesByName;

	@Inject
	@Translation
	protected Messages messages;

	@Inject
	@Translation
	protected Icons icons;

	@Inject
	private IStylingEngine engine;

	@Inject
	private IBehaviorService behaviorService;

	/**
	 * Create the composite.
	 */
	public BehaviorsPanel(Composite parent, int style) 
	{
		super(parent, style);
	}

	/**
	 * Runs only after injection, because it needs the injected engine, messages and
	 * behaviorService; the layout is set first so that layoutTableColumns can register column data
	 * with it.
	 */
	@PostConstruct
	private void createContents() 
	{
		this.tableLayout = new TableColumnLayout();
		this.setLayout(tableLayout);
		styleComposite();
		createViewer();
	}

	private void styleComposite() 
	{
		engine.setClassname(this, CLASS_COMPOSITE);
	}

	private void createViewer() 
	{
		this.viewer = new TableViewer(this, SWT.LEFT | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		createViewerColumns();
		setViewerDesign();
		setViewerSelectionListener();
		setInput();
	}

	private void createViewerColumns() 
	{
		// The viewer's elements are the name strings themselves, so the label is just the element
		// cast to String.
		createTableViewerColumn(MIN_WIDTH, messages.id, new ColumnLabelProvider() 
		{
			@Override
			public String getText(Object element) 
			{
				return (String) element;
			}
		});
	}

	private void createTableViewerColumn(int width, String text, ColumnLabelProvider providerFn) 
	{
		final TableViewerColumn tableViewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
		tableViewerColumn.setLabelProvider(providerFn);
		final TableColumn tableColumn = tableViewerColumn.getColumn();
		tableColumn.setResizable(false);
		tableColumn.setWidth(width);
		tableColumn.setText(text);
	}

	private void setViewerDesign() 
	{
		final Table table = viewer.getTable();
		table.setHeaderVisible(false);
		table.setLinesVisible(true);
	}

	private void setViewerSelectionListener() 
	{
		// Shows the wait cursor around the service call; with an empty selection the first element
		// is null, and whatever valuesByName holds for a null key, normally null, is passed to the
		// service.
		selectionChangedListener = event ->
		{
			Shell shell = ((TableViewer) event.getSource()).getTable().getShell();
			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
			
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			String name = (String) selection.getFirstElement();
			behaviorService.setSelection(valuesByName.get(name));

			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		};
		
		viewer.addSelectionChangedListener(selectionChangedListener);
	}

	private void setInput() 
	{
		// If two IDs share a name, inverting keeps only one of them, decided by HashMap iteration
		// order: IDs a and b both named Walk give one Walk row mapped to a or b.
		valuesById = new HashMap<>();
		Arrays.stream(behaviorService.getIDs())
			.forEach(id -> valuesById.put(id, behaviorService.getRegistry(id).getElement(EElements.name)));
		valuesByName = new HashMap<>();
		valuesById.forEach((key, value) -> valuesByName.put(value, key));
		// Rows sort in natural String order, so uppercase comes first: Run, Walk, jump.
		List<String> keys = new ArrayList<>(valuesByName.keySet());
		Collections.sort(keys);
		viewer.setInput(keys);
		layoutTableColumns();
	}

	private void layoutTableColumns() 
	{
		final TableColumn[] columns = viewer.getTable().getColumns();
		Arrays.stream(columns).forEach(TableColumn::pack);
		// columns[0] is the single column made in createViewerColumns; weight 100 gives it all the
		// table width, never less than MIN_WIDTH (225).
		this.tableLayout.setColumnData(columns[0], new ColumnWeightData(100, MIN_WIDTH));
	}

	private boolean availableViewer() 
	{
		// Guards calls that arrive before createContents or after the table is disposed.
		if (viewer == null || viewer.getTable().isDisposed()) 
		{
			return false;
		}
		return true;
	}
	
	@Inject
	@Optional
	private void subscribeTopicBehaviorSelectionUpdated(
			@UIEventTopic("BEHAVIORS/BEHAVIOR/SELECTION") Map<String, String> event) 
	{
		setSelectedBehavior();
	}
	
	private void setSelectedBehavior() 
	{
		// Touches the viewer only when the ID shown differs from the service's ID, so a selection
		// made in this panel is not applied a second time.
		if (availableViewer() && newSelection()) 
		{
			// Detaching the listener keeps the programmatic setSelection from calling
			// behaviorService.setSelection again.
			viewer.removeSelectionChangedListener(selectionChangedListener);
			String selection = behaviorService.getSelection();
			viewer.setSelection(selection == null ? new StructuredSelection()
					: new StructuredSelection(valuesById.get(selection)));
			viewer.addSelectionChangedListener(selectionChangedListener);
		}
	}
	
	private boolean newSelection() 
	{
		IStructuredSelection structuredSelection = viewer.getStructuredSelection();
		// Maps the shown name back to an ID so both sides compare as IDs; an empty table selection
		// counts as null.
		String selectionInView = !structuredSelection.isEmpty() ? valuesByName.get(structuredSelection.getFirstElement()) : null;
		String selectionInService = behaviorService.getSelection();
		return !equals(selectionInView, selectionInService);
	}

	/**
	 * Null-safe string equality: two nulls are equal, one null is not.
	 */
	private boolean equals(String s1, String s2) 
	{
		if ((s1 == null) && (s2 == null)) 
		{
			return true;
		}
		if (s1 == null || s2 == null) 
		{
			return false;
		}
		return s1.equals(s2);		
	}

	public boolean setFocus() 
	{
		// Returns true only when the table actually took focus.
		return availableViewer() && canSetFocus() ? viewer.getTable().setFocus() : false;
	}

	private boolean canSetFocus() 
	{
		// On Linux, focus is taken only when a row is selected; on other systems always.
		return !"linux".equals(Platform.getOS()) || !viewer.getSelection().isEmpty();
	}

}
