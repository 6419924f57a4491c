/*
 * Drives the behaviors dialog in the running application and checks what reaches the shared
 * behavior service. It covers rows and tooltips, scaled spinner values, Save, the yes, no or
 * cancel question on unsaved edits, Reset default, and trying a draw of ten changes. Steps that
 * open a modal box are handed to later, so that the code can then find the box by its title and
 * answer it. Float spinners hold the value times 100, so -50 stands for -0.5, while the Integer
 * seed is shown as is.
 */
package brilato.behavior.gui;

import static brilato.behavior.gui.UI.application;
import static brilato.behavior.gui.UI.find;
import static brilato.behavior.gui.UI.later;
import static brilato.behavior.gui.UI.onUI;
import static brilato.behavior.gui.UI.press;
import static brilato.behavior.gui.UI.run;
import static brilato.behavior.gui.UI.select;
import static brilato.behavior.gui.UI.service;
import static brilato.behavior.gui.UI.set;
import static brilato.behavior.gui.UI.shell;
import static brilato.behavior.gui.UI.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import brilato.behavior.Behavior;
import brilato.behavior.Parameter;
import brilato.behavior.Parameters;
import brilato.behavior.definition.BehaviorRegistry;
import brilato.behavior.service.IBehaviorService;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The "modify behaviors parameters" dialog, opened from the main menu. Its table lists the behaviors
 * in their definition order: Impulsive, Cautious, Stubborn. Each test sets the behaviors up before it opens the
 * dialog.
 */
public class DialogJobs {

	private static final String IMPULSIVE = "brilato.behavior.impulsive";
	private static final String CAUTIOUS = "brilato.behavior.cautious";

	private IBehaviorService service;
	/**
	 * Set by open and used by the helpers below.
	 */
	private Shell dialog;
	private Table table;

	@Before
	public void reset() throws Exception {
		UI.reset();
		service = service(IBehaviorService.class);
	}

	/**
	 * Opens the dialog from the main menu. On opening, its table takes the focus, which selects the first row.
	 */
	private void open() throws Exception {
		Shell window = (Shell) application().getChildren().get(0).getWidget();
		later(() -> {
			Menu menu = window.getMenuBar().getItem(0).getMenu();
			// The menu gets a Show event before its first item is selected, as it would when
			// opened by hand.
			menu.notifyListeners(SWT.Show, new Event());
			menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		});
		dialog = shell(text("modify_behaviors_parameters"));
		table = onUI(() -> find(dialog, Table.class).get(0));
	}

	@After
	public void close() throws Exception {
		// Only shells with a parent are disposed, so the main window stays for the next test while
		// the dialog and any box left open go.
		run(() -> Arrays.stream(Display.getDefault().getShells())
				.filter(shell -> !shell.isDisposed() && shell.getParent() != null).forEach(Shell::dispose));
	}

	private int[] spinners() throws Exception {
		// Selections in widget order: minimum, maximum, seed.
		return onUI(() -> find(dialog, Spinner.class).stream().mapToInt(Spinner::getSelection).toArray());
	}

	private void setSpinner(int index, int selection) throws Exception {
		set(onUI(() -> find(dialog, Spinner.class).get(index)), selection);
	}

	private Parameter saved(String behavior, String parameter) {
		return service.getBehavior(behavior).getParameters().getParameter(parameter);
	}

	private static String message(Shell box) throws Exception {
		return onUI(() -> find(box, Label.class).stream().map(Label::getText).collect(Collectors.joining()));
	}

	/**
	 * Presses the button later and checks that no box asks anything.
	 */
	private void pressWithoutQuestion(Runnable press) throws Exception {
		int shells = onUI(() -> Display.getDefault().getShells().length);
		later(press);
		// An unchanged shell count means the press opened no question box.
		assertEquals(shells, onUI(() -> Display.getDefault().getShells().length).intValue());
	}

	@Test
	public void theMenuItemOpensTheDialogWithTheBehaviorsAndItsButtons() throws Exception {
		open();
		onUI(() -> {
			assertEquals(text("Behaviors"), table.getColumn(0).getText());
			assertEquals(Arrays.asList("Impulsive", "Cautious", "Stubborn"),
					Arrays.stream(table.getItems()).map(item -> item.getText()).collect(Collectors.toList()));
			// JFace keeps the viewer column in the table column's data under this key, which leads
			// to the label provider.
			ColumnLabelProvider labels = (ColumnLabelProvider) ((ViewerColumn) table.getColumn(0)
					.getData("org.eclipse.jface.columnViewer")).getViewer().getLabelProvider(0);
			assertEquals(CAUTIOUS, labels.getToolTipText(table.getItem(1).getData()));
			for (String button : new String[] { "Save", "Close", "Reset_default" })
				assertNotNull(button, find(dialog, Button.class).stream()
						.filter(b -> b.getText().equals(text(button))).findFirst().get().getImage());
			return null;
		});
	}

	@Test
	public void saveWritesTheValuesIntoTheBehaviorAndKeepsTheDialogOpen() throws Exception {
		open();
		select(table, 1);
		assertArrayEquals(new int[] { -50, 50, 7 }, spinners());
		assertEquals("Float " + text("value") + "\n " + text("Default_value") + ": -0.5\n " + text("Lower_limit")
				+ ": -1\n " + text("Upper_limit") + ": 0",
				onUI(() -> find(dialog, Spinner.class).get(0).getToolTipText()));
		setSpinner(0, -80);
		setSpinner(2, 9);
		Spinner seed = onUI(() -> find(dialog, Spinner.class).get(2));
		run(() -> {
			seed.setFocus();
			seed.cut();
		});
		// The seed's text is now empty, yet Save below still stores 9.
		assertEquals("", onUI(seed::getText));
		press(dialog, text("Save"));
		assertEquals(-0.8f, saved(CAUTIOUS, "minimum").getValue());
		assertEquals(9, saved(CAUTIOUS, "seed").getValue());
		assertFalse(onUI(dialog::isDisposed));
		select(table, 0);
		select(table, 1);
		// Leaving the row and coming back shows the saved values, and no question comes since
		// nothing is unsaved.
		assertArrayEquals(new int[] { -80, 50, 9 }, spinners());
		// A new selection makes an attitude from the behavior's current values, so the saved -0.8f
		// is in it.
		run(() -> service.setSelection(CAUTIOUS));
		assertEquals(-0.8f, service.getAttitude().getParameter("minimum").getValue());
	}

	@Test
	public void unsavedChangesAskYesNoOrCancelAndANullValueDiffersFromItsDefault() throws Exception {
		// Seed 7 is stored explicitly, equal to its default.
		saved(CAUTIOUS, "seed").setValue(7);
		open();
		select(table, 1);
		setSpinner(2, 8);
		setSpinner(2, 7);
		// After the seed moves to 8 and back to 7, leaving the row still asks.
		later(() -> select(table, 0));
		press(shell(text("modify_parameters")), "Cancel");
		assertEquals(1, onUI(table::getSelectionIndex).intValue());
		later(() -> select(table, 0));
		Shell box = shell(text("modify_parameters"));
		// Closing the box from its window acts like Cancel: the row and values stay.
		run(box::close);
		assertEquals(1, onUI(table::getSelectionIndex).intValue());
		assertArrayEquals(new int[] { -50, 50, 7 }, spinners());
		later(() -> select(table, 0));
		press(shell(text("modify_parameters")), "No");
		// No discards the edit and moves to Impulsive, whose defaults -2, 2 and 42 are shown; the
		// stored seed is still 7.
		assertArrayEquals(new int[] { -200, 200, 42 }, spinners());
		assertEquals(7, saved(CAUTIOUS, "seed").getValue());
		// With no edits, moving to Stubborn asks nothing, and the seed spinner's minimum becomes
		// 200.
		pressWithoutQuestion(() -> select(table, 2));
		assertEquals(200, onUI(() -> find(dialog, Spinner.class).get(2).getMinimum()).intValue());
		select(table, 1);
		setSpinner(2, 11);
		// Close with an unsaved edit asks too; Yes saves 11 and closes the dialog.
		later(() -> press(dialog, text("Close")));
		press(shell(text("modify_parameters")), "Yes");
		assertTrue(onUI(dialog::isDisposed));
		assertEquals(11, saved(CAUTIOUS, "seed").getValue());
	}

	@Test
	public void resetDefaultAsksOnlyForValuesOffTheDefaultsAndPutsTheDefaultsBack() throws Exception {
		open();
		select(table, 1);
		// Nothing is off the defaults yet, so Reset default asks nothing.
		pressWithoutQuestion(() -> press(dialog, text("Reset_default")));
		setSpinner(2, 9);
		press(dialog, text("Save"));
		// The saved seed 9 is off its default, so this Reset default asks.
		later(() -> press(dialog, text("Reset_default")));
		press(shell(text("Reset_parameters")), "Yes");
		assertArrayEquals(new int[] { -50, 50, 7 }, spinners());
		// Yes shows the defaults again and clears each stored value to null rather than setting
		// the default.
		for (String parameter : new String[] { "minimum", "maximum", "seed" })
			assertNull(saved(CAUTIOUS, parameter).getValue());
	}

	@Test
	public void tryShowsTenChangesOfTheShownValuesAndKeepsTheSavedOnes() throws Exception {
		// A stored seed of 5 that the trial must use.
		saved(IMPULSIVE, "seed").setValue(5);
		Parameters parameters = service.getBehavior(IMPULSIVE).getParameters();
		open();
		select(table, 0);
		// 400 means a maximum of 4.0, shown but not saved.
		setSpinner(1, 400);
		later(() -> press(dialog, text("Try")));
		Shell box = shell(text("Generated_values"));
		BehaviorRegistry registry = service.getRegistry(IMPULSIVE);
		// The expected draw is rebuilt from fresh definitions with the shown values: maximum 4.0,
		// seed 5 and the default minimum.
		Parameters trial = new Parameters();
		for (String id : registry.getParametersIDs())
			trial.addParameter(new Parameter(registry.getParameterRegistry(id)));
		trial.getParameter("maximum").setValue(4.0f);
		trial.getParameter("seed").setValue(5);
		// Each change is rounded to two decimals, 1.2345 giving Math.round(123.45) / 100.0 = 1.23,
		// and listed in brackets, then a blank line and the non-acceptance text.
		assertEquals(Arrays.stream(new Behavior(trial).getNChanges(10)).mapToObj(v -> "" + Math.round(v * 100) / 100.0)
				.collect(Collectors.joining(", ", "[", "]\n\n")) + text("non_acceptance_value"), message(box));
		press(box, "OK");
		assertSame(parameters, onUI(() -> service.getBehavior(IMPULSIVE).getParameters()));
		// Try leaves the stored maximum null: the spinner's 4.0 only fed the draw.
		assertNull(saved(IMPULSIVE, "maximum").getValue());
	}

	@Test
	public void aRejectedTryShowsTheBehaviorsMessageAndSaveStillReachesTheBehavior() throws Exception {
		open();
		Parameters parameters = service.getBehavior(IMPULSIVE).getParameters();
		select(table, 0);
		setSpinner(0, 300);
		// 300 and -300 mean a minimum of 3.0 above a maximum of -3.0.
		setSpinner(1, -300);
		later(() -> press(dialog, text("Try")));
		Shell box = shell(text("Generation_of_recommendations_fail"));
		assertEquals("The minimum (3.0) is greater than the maximum (-3.0).", message(box));
		press(box, "OK");
		assertSame(parameters, onUI(() -> service.getBehavior(IMPULSIVE).getParameters()));
		press(dialog, text("Save"));
		// Save stores the reversed range anyway; only the draw rejects it.
		assertEquals(3.0f, saved(IMPULSIVE, "minimum").getValue());
	}
}
