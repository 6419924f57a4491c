/*
 * Draws a bar chart of the change values produced by the selected behaviour, with one category per
 * expert of the selected GDMP. It enables or disables all nested controls depending on whether
 * both a behaviour and an attitude are selected. Events for behaviour selection and for attitude
 * changes both go through generateChanges. That method redraws at once unless a group update is in
 * progress; in that case it only records that a refresh is needed, and the redraw happens when the
 * group-updates event turns grouping off. The expert categories are set only when the chart is
 * built.
 */
package brilato.behavior.gui.composite;

import brilato.behavior.Attitude;
import brilato.behavior.Behavior;
import brilato.behavior.gui.l10n.Messages;
import brilato.behavior.service.IBehaviorService;
import brilato.birt.service.IBIRTService;
import brilato.gdmp.GDMP;
import brilato.gdmp.service.IGDMPService;

import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.swtchart.Chart;
import org.swtchart.IBarSeries;
import org.swtchart.ISeries;
import org.swtchart.ISeriesSet;

/**
 * Panel for simulation purposes.
 *
 */
public class BehaviorSimulationPanel extends Composite {

	/* constants */
	private static final String BIRT_MODULE = "BIRTChart";
	private static final String BEHAVIOR_SIMULATION_PANEL_CLASS = "BehaviorSimulationPanelClass";

	/* attributes */
	private Composite simulationComposite;
	private Chart chart;
	/**
	 * True while a group update is in progress; events arriving meanwhile are deferred.
	 */
	private boolean behaviorGroupUpdate;
	/**
	 * Set when a refresh was skipped during a group update; cleared whenever generateChanges
	 * redraws.
	 */
	private boolean needRefresh = true;

	/* injected ivars */
	@Inject
	private IBehaviorService behaviorService;
	@Inject
	private IGDMPService gdmpService;
	@Inject
	private IBIRTService birtService;
	@Inject
	@Translation
	private Messages messages;
	@Inject
	private IStylingEngine engine;
	@Inject
	UISynchronize sync;

	@Inject
	public BehaviorSimulationPanel(Composite parent, int style) {
		super(parent, style);
		behaviorGroupUpdate = false;
	}

	@PostConstruct
	private void createContents() {
		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(1).applyTo(this);
		createSimulationViewer();
		createChart();
		// Must follow createChart, because generateChanges redraws the chart.
		generateChanges();
		stylePart();
	}

	private void createSimulationViewer() {
		simulationComposite = new Composite(this, SWT.BORDER);
		simulationComposite.setLayout(new GridLayout(1, false));
		simulationComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	private void createChart() {
		chart = new Chart(simulationComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(chart);
		// Only a single series is ever shown, so the legend is hidden.
		chart.getLegend().setVisible(false);

		// set titles
		chart.getTitle().setText(messages.Random_changes);
		chart.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		customizeXAxis();
		customizeYAxis();

		// adjust the axis range
		chart.getAxisSet().adjustRange();

	}

	private void customizeXAxis() {
		chart.getAxisSet().getXAxis(0).getTitle().setText(messages.Expert);
		chart.getAxisSet().getXAxis(0).getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		chart.getAxisSet().getXAxis(0).getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		chart.getAxisSet().getXAxis(0).enableCategory(true);
		setCategories();
	}

	private void setCategories() {
		GDMP gdmp = gdmpService.getSelection();
		if (gdmp != null) {
			// Labels are e1 to eN; with three experts they are e1, e2 and e3. With no GDMP
			// selected, no categories are set.
			String[] categories = new String[gdmp.getExperts().size()];
			for (int i = 0; i < categories.length; i++) {
				categories[i] = new StringBuilder("e").append(i + 1).toString();
			}
			chart.getAxisSet().getXAxis(0).setCategorySeries(categories);
		}
	}

	private void customizeYAxis() {
		chart.getAxisSet().getYAxis(0).getTitle().setText(messages.Change);
		chart.getAxisSet().getYAxis(0).getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		chart.getAxisSet().getYAxis(0).getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
	}

	/*
	 * Updates chart series and range axis to get a clear graphic view of each
	 * attitude changes
	 */
	private void updateChart() {
		// Every existing series is removed first, so after each update exactly one bar series
		// named "Changes" exists.
		clearChartSeries();
		IBarSeries series = (IBarSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.BAR, "Changes");
		series.setBarColor(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));
		Attitude attitude = behaviorService.getAttitude();
		if (attitude != null && behaviorService.getSelection() != null && gdmpService.getSelection() != null) {
			String selection = behaviorService.getSelection();
			Behavior behavior = behaviorService.getBehavior(selection);
			// The behaviour is asked for as many values as the selected GDMP has experts.
			double[] values = behavior.getNChanges(gdmpService.getSelection().getExperts().size());
			series.setYSeries(values);
		} else {
			// With no attitude, behaviour or GDMP, an empty series leaves the chart blank.
			series.setYSeries(new double[0]);
		}
		// The axes are fitted to the new values, so bars of any scale stay visible.
		chart.getAxisSet().adjustRange();
		chart.redraw();
	}

	private void clearChartSeries() {
		ISeriesSet seriesSet = chart.getSeriesSet();
		for (ISeries serie : seriesSet.getSeries()) {
			seriesSet.deleteSeries(serie.getId());
		}
	}

	private void generateChanges() {
		if (availablePart()) {
			if (!behaviorGroupUpdate) {
				String selection = behaviorService.getSelection();
				Attitude attitude = behaviorService.getAttitude();
				boolean valid = selection != null && attitude != null;
				// Enabled only when both a behaviour selection and an attitude exist.
				setCompositeAndChildrenEnabled(this, valid);
				needRefresh = false;
				updateChart();
			} else {
				needRefresh = true;
			}
		}
	}

	/**
	 * Recurses into nested composites before setting the composite itself, so the whole subtree
	 * ends up in the same state.
	 */
	private void setCompositeAndChildrenEnabled(Composite composite, boolean enabled) {
		Stream.of(composite.getChildren()).forEach(c -> {
			if (c instanceof Composite) {
				setCompositeAndChildrenEnabled((Composite) c, enabled);
			} else {
				c.setEnabled(enabled);
			}
		});
		composite.setEnabled(enabled);
	}

	private boolean availablePart() {
		// Events may arrive after disposal; in that case generateChanges does nothing.
		if (simulationComposite != null && !simulationComposite.isDisposed()) {
			return true;
		}
		return false;
	}

	private void stylePart() {
		engine.setClassname(this, BEHAVIOR_SIMULATION_PANEL_CLASS);
	}

	@Inject
	@Optional
	private void subscribeTopicBehaviorSelectionUpdated(
			@UIEventTopic("BEHAVIORS/BEHAVIOR/SELECTION") Map<String, String> event) {
		generateChanges();
	}

	@Inject
	@Optional
	private void subscribeTopicAttitudeSelectionUpdated(
			@UIEventTopic("BEHAVIORS/BEHAVIOR/ATTITUDE") Map<String, String> event) {
		generateChanges();
	}

	/*
	 * subscribe to behaviors group updates. in order to reduce the heavy overhead
	 * caused by a full refresh of the simulation panel
	 * 
	 * @param event
	 */
	@Inject
	@Optional
	private void subscribeTopicBehaviorsGroupUpdates(
			@UIEventTopic("BEHAVIORS/GROUP_UPDATES") Map<String, String> event) {
		// A missing or non-"true" grouped value parses as false. Example: true defers refreshes,
		// and a later false with needRefresh set triggers a single redraw.
		String value = event.get("grouped");
		behaviorGroupUpdate = Boolean.parseBoolean(value);
		if (!behaviorGroupUpdate && needRefresh) { // refresh needed
			generateChanges();
		}

	}

}
