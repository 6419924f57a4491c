/*
 * Checks, inside the running workbench, how the behaviors table, the attitude spinners, the chart
 * and the delayed saving of edits follow the behavior service. Each test drives widgets through
 * the UI helpers on the UI thread and reads back service and widget state through onUI. The
 * service's selection is the state that links the table, the spinners and the chart. Edits are
 * turned into an attitude only after a delay, so those tests poll with waitUntil instead of
 * asserting at once.
 */
package brilato.behavior.gui;

import static brilato.behavior.gui.UI.find;
import static brilato.behavior.gui.UI.onUI;
import static brilato.behavior.gui.UI.part;
import static brilato.behavior.gui.UI.run;
import static brilato.behavior.gui.UI.service;
import static brilato.behavior.gui.UI.set;
import static brilato.behavior.gui.UI.text;
import static brilato.behavior.gui.UI.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import brilato.behavior.Attitude;
import brilato.behavior.definition.EElements;
import brilato.behavior.gui.part.AttitudePart;
import brilato.behavior.gui.part.BehaviorsPart;
import brilato.behavior.provider.IAttitudeProvider;
import brilato.behavior.service.IBehaviorService;

import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Before;
import org.junit.Test;
import org.swtchart.Chart;
import org.swtchart.ISeries;

/**
 * The Behaviors and Attitude parts.
 */
public class MainWindowJobs {

	/**
	 * Ids of the three behaviors used here; the table test expects the third of their sorted
	 * display names to be the stubborn one.
	 */
	private static final String IMPULSIVE = "brilato.behavior.impulsive";
	private static final String CAUTIOUS = "brilato.behavior.cautious";
	private static final String STUBBORN = "brilato.behavior.stubborn";

	private IBehaviorService service;

	/**
	 * Runs before each test so that a selection or an edited parameter from an earlier test cannot
	 * leak into the next: UI.reset selects null and sets each parameter value to null.
	 */
	@Before
	public void reset() throws Exception {
		UI.reset();
		service = service(IBehaviorService.class);
	}

	@Test
	public void theListShowsTheSortedNamesAndFollowsTheSelectionBothWays() throws Exception {
		Table table = find(BehaviorsPart.ID, Table.class).get(0);
		// The expected rows come from the registry's name element of each id, sorted, so the table
		// is checked against the service and not against a fixed list.
		String[] names = Arrays.stream(service.getIDs()).map(id -> service.getRegistry(id).getElement(EElements.name))
				.sorted().toArray(String[]::new);
		assertArrayEquals(names, onUI(() -> Arrays.stream(table.getItems()).map(TableItem::getText).toArray()));
		assertEquals(text("id"), onUI(() -> table.getColumn(0).getText()));
		// UI.select fires SWT.Selection itself, because Table.setSelection sends no event; the
		// service must then report the chosen id.
		UI.select(table, 2);
		assertEquals(STUBBORN, service.getSelection());
		assertSame(onUI(() -> table.getDisplay().getSystemCursor(SWT.CURSOR_ARROW)), onUI(() -> table.getShell().getCursor()));
		// The other direction: a selection made on the service must move the table's selected row.
		run(() -> service.setSelection(CAUTIOUS));
		assertEquals("Cautious", onUI(() -> table.getSelection()[0].getText()));
	}

	@Test
	public void theAttitudeShowsTheSpinnersOfTheSelectedBehavior() throws Exception {
		assertEquals(text("there_is_no_attitude_to_set"), onUI(() -> find(AttitudePart.ID, Label.class).get(0).getText()));
		// Each row holds digits, minimum, maximum and selection for the spinners minimum, maximum
		// and seed; with 2 digits a selection of -200 shows as -2.00.
		int[][] impulsive = { { 2, -500, 500, -200 }, { 2, -500, 500, 200 }, { 0, 0, Integer.MAX_VALUE, 42 } };
		int[][] cautious = { { 2, -100, 0, -50 }, { 2, 0, 100, 50 }, { 0, 0, 1000, 7 } };
		int[][] stubborn = { { 2, -50, 50, 0 }, { 2, 0, 50, 25 }, { 0, 200, 999, 300 } };
		// Impulsive comes twice, after cautious, to check the spinners are refilled with its
		// values and not left with the previous behavior's.
		for (Object[] step : new Object[][] { { IMPULSIVE, impulsive }, { CAUTIOUS, cautious }, { IMPULSIVE, impulsive },
				{ STUBBORN, stubborn } }) {
			run(() -> service.setSelection((String) step[0]));
			List<Spinner> spinners = find(AttitudePart.ID, Spinner.class);
			assertEquals(Arrays.asList("minimum", "maximum", "seed"),
					onUI(() -> find(AttitudePart.ID, Label.class).stream().map(Label::getText).collect(java.util.stream.Collectors.toList())));
			// The third label belongs to the seed spinner.
			assertEquals("Start of the random changes", onUI(() -> find(AttitudePart.ID, Label.class).get(2).getToolTipText()));
			for (int i = 0; i < 3; i++) {
				Spinner spinner = spinners.get(i);
				assertArrayEquals(((int[][]) step[1])[i], onUI(() -> new int[] { spinner.getDigits(),
						spinner.getMinimum(), spinner.getMaximum(), spinner.getSelection() }));
			}
		}
	}

	@Test
	public void anEditMakesAnAttitudeAfterTheDelayAndTheTabIsDirtyUntilTheFirstValuesAreBack() throws Exception {
		run(() -> service.setSelection(IMPULSIVE));
		Attitude first = service.getAttitude();
		Spinner maximum = find(AttitudePart.ID, Spinner.class).get(1);
		set(maximum, 300);
		// Right after the edit the service still holds the same attitude object, because the new
		// one is made only after the delay.
		assertSame(first, service.getAttitude());
		// waitUntil polls every 50 ms and fails after 10 seconds.
		waitUntil(() -> onUI(() -> !first.equals(service.getAttitude())));
		Attitude edited = service.getAttitude();
		assertEquals(first.getFile(), edited.getFile());
		// Spinner 300 with 2 digits is 3.00, so both the attitude and the behavior's own parameter
		// hold 3.0.
		assertEquals(3.0f, edited.getParameter("maximum").getValue());
		assertEquals(3.0f, service.getBehavior(IMPULSIVE).getParameters().getParameter("maximum").getValue());
		Properties saved = new Properties();
		// The edited attitude is written to the same file as the first one, and Properties reads
		// the value back as the text 3.0.
		try (Reader reader = new FileReader(edited.getFile())) {
			saved.load(reader);
		}
		assertEquals("3.0", saved.getProperty("maximum"));
		// The tab stays dirty while the values differ from the first attitude; setting the spinner
		// back to 200, that is 2.00, must make an attitude equal to it and clear the flag.
		assertTrue(part(AttitudePart.ID).isDirty());
		set(maximum, 200);
		waitUntil(() -> onUI(() -> first.equals(service.getAttitude())));
		assertFalse(part(AttitudePart.ID).isDirty());
	}

	@Test
	public void theChartDrawsOneBarPerExpertFromTheBehaviorsCurrentValues() throws Exception {
		Chart chart = find(BehaviorsPart.ID, Chart.class).get(0);
		// The title and axis titles come from the bundle's texts; the categories are e1 to e5,
		// five in all.
		assertEquals(Arrays.asList(text("Random_changes"), text("Expert"), text("Change"), "e1", "e5", 5),
				onUI(() -> Arrays.asList(chart.getTitle().getText(), chart.getAxisSet().getXAxis(0).getTitle().getText(),
						chart.getAxisSet().getYAxis(0).getTitle().getText(),
						chart.getAxisSet().getXAxis(0).getCategorySeries()[0],
						chart.getAxisSet().getXAxis(0).getCategorySeries()[4],
						chart.getAxisSet().getXAxis(0).getCategorySeries().length)));
		// With no behavior selected the chart is disabled and its series has no values.
		assertFalse(onUI(chart::isEnabled));
		assertEquals(0, onUI(() -> series(chart).getYSeries().length).intValue());
		run(() -> service.setSelection(CAUTIOUS));
		assertTrue(onUI(chart::isEnabled));
		double[] drawn = onUI(() -> series(chart).getYSeries());
		// The bars must be exactly the behavior's first five changes (delta 0).
		assertArrayEquals(service.getBehavior(CAUTIOUS).getNChanges(5), drawn, 0);
		IAttitudeProvider provider = service(IAttitudeProvider.class);
		// A new range and seed must change the bars, and the new bars must again match the
		// behavior's own values.
		run(() -> service.setAttitude(provider.createAttitude(service.getAttitude().getFile(),
				Map.of("minimum", "-0.5", "maximum", "0.5", "seed", "8"))));
		double[] redrawn = onUI(() -> series(chart).getYSeries());
		assertFalse(Arrays.equals(drawn, redrawn));
		assertArrayEquals(service.getBehavior(CAUTIOUS).getNChanges(5), redrawn, 0);
	}

	@Test
	public void aGroupOfUpdatesHoldsTheRefreshAndItsEndRunsItOnce() throws Exception {
		Chart chart = find(BehaviorsPart.ID, Chart.class).get(0);
		IEventBroker broker = service(IEventBroker.class);
		run(() -> service.setSelection(CAUTIOUS));
		ISeries cautious = onUI(() -> series(chart));
		// broker.send delivers synchronously, so while grouped is true the selection change must
		// leave the very same series object in place.
		run(() -> broker.send("BEHAVIORS/GROUP_UPDATES", Collections.singletonMap("grouped", "true")));
		run(() -> service.setSelection(STUBBORN));
		assertSame(cautious, onUI(() -> series(chart)));
		// Ending the group replaces the series once, with the stubborn values.
		run(() -> broker.send("BEHAVIORS/GROUP_UPDATES", Collections.singletonMap("grouped", "false")));
		ISeries stubborn = onUI(() -> series(chart));
		assertNotSame(cautious, stubborn);
		assertArrayEquals(service.getBehavior(STUBBORN).getNChanges(5), stubborn.getYSeries(), 0);
		// A second end with nothing pending must not rebuild the series.
		run(() -> broker.send("BEHAVIORS/GROUP_UPDATES", Collections.singletonMap("grouped", "false")));
		assertSame(stubborn, onUI(() -> series(chart)));
	}

	/**
	 * The tests read only the chart's first series.
	 */
	private static ISeries series(Chart chart) {
		return chart.getSeriesSet().getSeries()[0];
	}
}
