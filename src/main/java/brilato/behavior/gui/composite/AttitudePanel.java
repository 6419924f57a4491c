/*
 * Shows one labelled spinner for each parameter of the behaviour selected in the behaviour
 * service, and turns edits into a new attitude that is stored back in that service. Controls are
 * built when the panel is created and rebuilt each time the selected behaviour's registry id
 * changes; the old children are disposed and the scroll minimum is recomputed from the spinner
 * count. Each spinner edit restarts a delayed job. When the job fires, call() reads every spinner
 * into a map of strings on the UI thread, asks the attitude provider for an attitude, and stores
 * it in the service. Attitude events from the service refill the spinners with the listener
 * detached and set the part's dirty flag by comparing the new attitude with the remembered initial
 * one.
 */
package brilato.behavior.gui.composite;

import brilato.behavior.Attitude;
import brilato.behavior.Parameter;
import brilato.behavior.definition.BehaviorRegistry;
import brilato.behavior.definition.EElements;
import brilato.behavior.definition.EParameterTypes;
import brilato.behavior.definition.ParameterRegistry;
import brilato.behavior.gui.composite.job.CallbackJob;
import brilato.behavior.gui.composite.job.ICallback;
import brilato.behavior.gui.l10n.Messages;
import brilato.behavior.provider.IAttitudeProvider;
import brilato.behavior.service.IBehaviorService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Composite showing the attitude selected (if any) corresponding to the
 * behaviour already selected.
 *
 */
public class AttitudePanel extends ScrolledComposite implements ICallback {

	/* constants */
	private static final String CONFIGURATION_COMPOSITE_CLASS = "ConfigurationCompositeClass";
	/**
	 * Delay passed to the update job's schedule; an edit made while a job is still waiting cancels
	 * that job and starts the wait again.
	 */
	private static final int UPDATE_DELAY = 500;
	private static final int MARGIN = 10;
	private static final int SPACING = 10;
	private static final int CONTROLS_HEIGHT_HINT = 30;
	private static final int CONTROLS_WIDTH_HINT = 150;
	/**
	 * Height given to one label-plus-spinner row by setSize; the total height is this times the
	 * number of spinners.
	 */
	private static final int ELEMENT_HEIGHT = 61;
	private static final int WIDTH = 170;

	/* iVars */
	private BehaviorRegistry registry;
	/**
	 * Parameter ids of the current registry, in the order the controls are laid out; empty when no
	 * behaviour is selected.
	 */
	private String[] parametersIds;
	private Composite containerComposite;
	/**
	 * Keyed by parameter id; readAttitude and setAttitude walk its keys, so only parameters with a
	 * spinner are read or filled.
	 */
	private Map<String, Spinner> parametersSpinners;
	/**
	 * Rebuilt from the spinners on every read and handed to the attitude provider.
	 */
	private Map<String, String> parametersValues;
	/**
	 * Created once and reused, so removeModifyListener detaches the same instance that
	 * addModifyListener attached.
	 */
	private ModifyListener modifyListener;
	private Attitude currentAttitude = null;
	/**
	 * Baseline for the dirty flag; replaced only when the current attitude refers to a different
	 * file.
	 */
	private Attitude initialAttitude = null;
	/**
	 * Pending delayed update; call() stores its result only while this is non-null, and then sets
	 * it back to null.
	 */
	private CallbackJob updateAttitudeJob;

	/* ivars injected */
	@Inject
	private UISynchronize sync;
	@Inject
	private IEclipseContext context;
	@Inject
	private IAttitudeProvider attitudeProvider;
	@Inject
	private IBehaviorService behaviorService;
	@Inject
	private IStylingEngine engine;
	@Inject
	@Translation
	private Messages messages;
	@Inject
	private MDirtyable dirty;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 */
	public AttitudePanel(Composite parent, int style) {
		// Scroll bars are always added to whatever style the caller passes in.
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/**
	 * PostConstruct. Builds the controls for the selected behaviour and, if an
	 * attitude is already selected, uses it as the initial state.
	 */
	@PostConstruct
	private void createContents() {
		// The order matters: the spinner map must exist before setSize or cleanup touch it, and
		// the container must exist before it can be styled or filled.
		this.setLayout(new FillLayout());
		createStructures();
		createContainer();
		stylePanel();
		adaptCompositeToBehaviorSelection();
		// Runs after the controls are built, so an existing attitude can be loaded straight into
		// them.
		setInitialAttitude();
	}

	private void createStructures() {
		parametersSpinners = new HashMap<>();
	}

	private void createContainer() {
		// The new container receives values from the panel's injection context before it is used.
		containerComposite = addWidget(new Composite(this, SWT.NONE));
		GridLayoutFactory.fillDefaults().margins(MARGIN, 0).spacing(SPACING, 0).numColumns(1).equalWidth(false)
				.applyTo(containerComposite);
		// Any resize of the container recomputes the scrolled minimum size, so the scroll bars
		// track the current number of rows.
		containerComposite.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				setSize();
			}

		});
		this.setContent(containerComposite);
		this.setExpandVertical(true);
		this.setExpandHorizontal(true);
	}

	private <T> T addWidget(T widget) {
		ContextInjectionFactory.inject(widget, context);
		return widget;
	}

	/**
	 * Minimum content size: width 170 + 2*10 = 190; with three spinners the height is 61*3 + 20 =
	 * 203. With no selection the height is 61 + 20 = 81.
	 */
	private void setSize() {
		String id = behaviorService.getSelection();
		int width = WIDTH + 2 * MARGIN;
		int height = ELEMENT_HEIGHT + 2 * MARGIN;
		if (id != null) {
			height = (ELEMENT_HEIGHT * parametersSpinners.size()) + 2 * MARGIN;
		}
		setMinSize(containerComposite.computeSize(width, height));
	}

	private void stylePanel() {
		engine.setClassname(containerComposite, CONFIGURATION_COMPOSITE_CLASS);
	}

	/*
	 * Adapts the selection of the behavior to the composite. If there is not a new
	 * selection, it keeps the current configuration.
	 */
	private void adaptCompositeToBehaviorSelection() {
		if (existsNewSelection()) {
			cleanPreviousSelection();
			getNewSelection();
			addControls();
			setSize();
		}
	}

	/**
	 * Counts as new when a registry appears or disappears, or when both exist but their id
	 * elements differ; null to null means nothing to rebuild.
	 */
	private boolean existsNewSelection() {
		BehaviorRegistry newRegistry = obtainBehaviorRegistry();
		if (registry == null && newRegistry == null) {
			return false; // do not update
		} else if (registry != null && newRegistry != null) {
			return !registry.getElement(EElements.id).equals(newRegistry.getElement(EElements.id));
		} else {
			return true;
		}
	}

	private BehaviorRegistry obtainBehaviorRegistry() {
		return behaviorService.getRegistry(behaviorService.getSelection());
	}

	private void cleanPreviousSelection() {
		if (registry != null) {
			// Disposes labels and spinners alike, since both are direct children of the container.
			Arrays.stream(containerComposite.getChildren()).filter(c -> !c.isDisposed()).forEach(c -> c.dispose());
			parametersSpinners.clear();
			// Asks for a fresh layout now that the children are gone.
			containerComposite.requestLayout();
		}
	}

	private void getNewSelection() {
		registry = obtainBehaviorRegistry();
		// With no behaviour selected there is no registry, and so no parameter to show.
		parametersIds = registry != null ? registry.getParametersIDs() : new String[0];
	}

	/*
	 * Using the new registry created for the new behaviour, it is possible to obtain
	 * the ids of the parameters of the behaviour, in order to create a labeled
	 * control for each of them.
	 */
	private void addControls() {
		// Each id becomes a ParameterRegistry, then an injected Parameter, then a label with a
		// spinner beneath it.
		Arrays.stream(parametersIds).map(registry::getParameterRegistry).map(this::injectParameter)
				.forEach(this::createLabeledParameter);
		containerComposite.layout();
	}

	/*
	 * Injects the parameter->parameterRegistry requested.
	 */
	private Parameter injectParameter(ParameterRegistry parameterRegistry) {
		// A temporary context holds the registry under its class name so that Parameter can be
		// created with it; the temporary context is disposed once the object exists.
		IEclipseContext staticContext = EclipseContextFactory.create();
		injectAndSetInContext(parameterRegistry, staticContext);
		Parameter result = ContextInjectionFactory.make(Parameter.class, context, staticContext);
		staticContext.dispose();
		return result;
	}

	private void injectAndSetInContext(Object element, IEclipseContext context) {
		ContextInjectionFactory.inject(element, context);
		// The key is the runtime class name of the element, so a subclass is stored under its own
		// name.
		context.set(element.getClass().getName(), element);
	}

	private void createLabeledParameter(Parameter parameter) {
		Spinner spinner = null;
		switch (parameter.getType()) {
		case Integer:
			spinner = createLabeledIntegerSpinner(parameter);
			break;
		case Float:
			spinner = createLabeledFloatSpinner(parameter);
			break;
		default:
			// unsupported type found
			break;
		}
		// Every parameter gets an entry, whatever its type.
		parametersSpinners.put(parameter.getId(), spinner);
		addModifyListener(spinner);
	}

	private Spinner createLabeledFloatSpinner(Parameter parameter) {
		// Float limits are scaled to hundredths, matching the 2 display digits: a lower limit of
		// 0.5 becomes 50 and an upper limit of 2.25 becomes 225, shown as 0.50 to 2.25.
		int minimum = adaptFloatValueForSpinner(parameter.getLowerLimit(), Integer.MIN_VALUE);
		int maximum = adaptFloatValueForSpinner(parameter.getUpperLimit(), Integer.MAX_VALUE);
		// A missing default falls back to the minimum.
		int defaultValue = adaptFloatValueForSpinner(parameter.getDefaultValue(), minimum);
		return createLabeledSpinner(parameter.getId(), parameter.getDescription(), minimum, maximum, defaultValue, 2);
	}

	private int adaptFloatValueForSpinner(Object value, int defaultValue) {
		// The value must be a Float; any other type throws ClassCastException, and null yields the
		// given fallback.
		return value != null ? Math.round(((Float) value).floatValue() * 100) : defaultValue;
	}

	private Spinner createLabeledSpinner(String id, String labelToolTip, int minimum, int maximum, int defaultValue,
			int digits) {
		createLabelForControl(id, labelToolTip);

		Spinner spinner = new Spinner(containerComposite, SWT.BORDER);
		// The range is opened first: a minimum above the spinner's first maximum (100) would
		// otherwise be ignored.
		spinner.setMaximum(Integer.MAX_VALUE);
		spinner.setMinimum(minimum);
		spinner.setMaximum(maximum);
		spinner.setDigits(digits);
		// SWT clamps a selection that lies outside the minimum and maximum, so the default always
		// ends up in range.
		spinner.setSelection(defaultValue);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).hint(CONTROLS_WIDTH_HINT,
				CONTROLS_HEIGHT_HINT).applyTo(spinner);
		spinner.setSize(CONTROLS_WIDTH_HINT, CONTROLS_HEIGHT_HINT);
		return spinner;
	}

	private void createLabelForControl(String id, String toolTip) {
		// The label shows the parameter id, and its tooltip shows the description.
		Label label = new Label(containerComposite, SWT.LEFT);
		GridDataFactory.swtDefaults().indent(0, 10).align(SWT.LEFT, SWT.BOTTOM).grab(false, false).applyTo(label);
		label.setText(id);
		label.setToolTipText(toolTip);
	}

	private Spinner createLabeledIntegerSpinner(Parameter parameter) {
		int minimum = adaptIntegerValueForSpinner(parameter.getLowerLimit(), Integer.MIN_VALUE);
		int maximum = adaptIntegerValueForSpinner(parameter.getUpperLimit(), Integer.MAX_VALUE);
		int defaultValue = adaptIntegerValueForSpinner(parameter.getDefaultValue(), minimum);
		Spinner sp = createLabeledSpinner(parameter.getId(), parameter.getDescription(), minimum, maximum, defaultValue,
				0);
		// Digits are kept at 0 here because readParameter treats a spinner with 0 digits as
		// an integer parameter.
		sp.setIncrement(1);
		sp.setDigits(0);
		return sp;
	}

	private int adaptIntegerValueForSpinner(Object value, int defaultValue) {
		// The value must be an Integer; null yields the given fallback.
		return value != null ? Math.round(((Integer) value).intValue()) : defaultValue;
	}

	private void addModifyListener(Spinner spinner) {
		spinner.addModifyListener(getModifyListener());
	}

	private ModifyListener getModifyListener() {
		if (modifyListener == null) {
			modifyListener = new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					updateAttitude();
				}
			};
		}
		return modifyListener;
	}

	/**
	 * Debounces edits: an edit arriving while a job waits cancels that job, so only the last edit
	 * in a burst produces an attitude.
	 */
	private void updateAttitude() {
		if (updateAttitudeJob != null) {
			updateAttitudeJob.cancel();
		}
		updateAttitudeJob = new CallbackJob(this);
		updateAttitudeJob.schedule(UPDATE_DELAY);
	}

	@Override
	public void call() {
		// Spinners can only be read on the UI thread, and the panel may have been disposed before
		// the runnable runs.
		sync.asyncExec(() -> {
			if (!isDisposed()) {
				readAttitude();
				// The current attitude's file, or null when there is none, is passed along with
				// the values read from the spinners.
				Attitude attitude = attitudeProvider.createAttitude(getCurrentAttitudeFile(), parametersValues);
				if (updateAttitudeJob != null) { // job could be cancelled after obtain attitude in a synchronized
													// queue
					behaviorService.setAttitude(attitude);
					updateAttitudeJob = null;
				}
			}
		});
	}

	private void readAttitude() {
		if (parametersValues != null) {
			parametersValues.clear();
			parametersValues = null;
		}
		parametersValues = new HashMap<>();
		// Only spinners present in the map are read, so the values map mirrors the controls shown.
		parametersSpinners.keySet().forEach(this::readParameter);
	}

	private void readParameter(String id) {
		Spinner spinner = parametersSpinners.get(id);
		// The digit count decides the format: 0 gives an integer string, anything else a decimal
		// string.
		String value = spinner.getDigits() == 0 ? integerSpinnerValueToString(spinner)
				: floatSpinnerValueToString(spinner);
		parametersValues.put(id, value);
	}

	private String integerSpinnerValueToString(Spinner spinner) {
		return Integer.toString(spinner.getSelection());
	}

	/**
	 * Selection 125 with 2 digits gives 125 / 100 = 1.25; the rounding step keeps the result at
	 * that many decimals, giving "1.25".
	 */
	private String floatSpinnerValueToString(Spinner spinner) {
		float numerator = spinner.getSelection();
		float denominator = (float) Math.pow(10, spinner.getDigits());
		Float floatResult = (numerator / denominator);
		floatResult = Math.round(floatResult * denominator) / denominator;
		return floatResult.toString();
	}

	private String getCurrentAttitudeFile() {
		return currentAttitude != null ? currentAttitude.getFile() : null;
	}

	/*
	 * Takes the attitude currently stored in the service as the initial one.
	 */
	private void setInitialAttitude() {
		currentAttitude = behaviorService.getAttitude();
		saveInitialAttitude();
		// The panel is rebuilt only when an attitude exists, and its spinners then show the
		// attitude's values.
		if (currentAttitude != null) {
			adaptCompositeToBehaviorSelection();
			setAttitude();
		}
	}

	private void saveInitialAttitude() {
		// The baseline changes only when the attitude refers to a different file, so later
		// attitudes for the same file are compared against the first one.
		if (!equalsAttitudeFiles(initialAttitude, currentAttitude)) {
			initialAttitude = currentAttitude;
		}
	}

	private static boolean equalsAttitudeFiles(Attitude attitude1, Attitude attitude2) {
		if (attitude1 == null && attitude2 == null) {
			return true;
		} else if (attitude1 != null && attitude2 != null) {
			// Attitudes match here when their files are equal, even if their parameter values
			// differ.
			return attitude1.getFile().equals(attitude2.getFile());
		} else {
			return false;
		}
	}

	// listen for attitude events
	@Inject
	@Optional
	private void subscribeTopicAttitudeUpdated(@UIEventTopic("BEHAVIORS/BEHAVIOR/ATTITUDE") Map<String, String> event) {
		// The event may arrive after the container is disposed; in that case it is ignored.
		if (availableComposite()) {
			Attitude newAttitude = behaviorService.getAttitude();
			// Uses Attitude.equals, unlike saveInitialAttitude, so a change in values alone
			// triggers a refill.
			if (!equalsAttitudes(currentAttitude, newAttitude)) {
				currentAttitude = newAttitude;
				saveInitialAttitude();
				adaptCompositeToAttitudeSelection();
			}
		}
	}

	private boolean availableComposite() {
		if (containerComposite != null && !containerComposite.isDisposed()) {
			return true;
		}
		return false;
	}

	private static boolean equalsAttitudes(Attitude attitude1, Attitude attitude2) {
		if (attitude1 == null && attitude2 == null) {
			return true;
		} else if (attitude1 != null && attitude2 != null) {
			return attitude1.equals(attitude2);
		} else {
			return false;
		}
	}

	private void adaptCompositeToAttitudeSelection() {
		// The rebuild comes first, so a change of behaviour creates the right spinners before they
		// are filled and the dirty flag is updated.
		adaptCompositeToBehaviorSelection();
		setAttitude();
		setDirtyState();
	}

	/*
	 * Fills the spinners with the parameters of the attitude stored in the
	 * service, and then reads the values shown back from the GUI.
	 */
	private void setAttitude() {
		Attitude attitude = behaviorService.getAttitude();
		// Loops over the spinners rather than the attitude's parameters; parameters without a
		// spinner are ignored.
		parametersSpinners.forEach((id, spinner) -> setAttitudeParameter(attitude, id));
		readAttitude();
	}

	private void setAttitudeParameter(Attitude attitude, String id) {
		// A parameter that is missing from the attitude, or a null attitude, resets the spinner to
		// its minimum.
		Parameter parameter = attitude != null ? attitude.getParameter(id) : null;
		Spinner spinner = parametersSpinners.get(id);
		// Detaching the listener keeps these programmatic selections from scheduling an update
		// job.
		removeModifyListener(spinner);
		if (parameter != null) {
			Object value = parameter != null ? parameter.getCurrentValue() : null;
			// The value is scaled by the same rule used when the spinner was built: unchanged for
			// integers, times 100 for floats.
			spinner.setSelection(parameter.getType() == EParameterTypes.Integer
					? adaptIntegerValueForSpinner(value, spinner.getMinimum())
					: adaptFloatValueForSpinner(value, spinner.getMinimum()));
		} else {
			spinner.setSelection(spinner.getMinimum());
		}
		addModifyListener(spinner);
	}

	private void removeModifyListener(Spinner spinner) {
		spinner.removeModifyListener(getModifyListener());
	}

	private void setDirtyState() {
		// The part is dirty exactly when the current attitude is not equal to the baseline.
		dirty.setDirty(!equalsAttitudes(initialAttitude, currentAttitude));
	}
}
