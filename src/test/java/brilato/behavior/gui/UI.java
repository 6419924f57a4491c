package brilato.behavior.gui;

import brilato.behavior.Parameters;
import brilato.behavior.service.IBehaviorService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Drives the running workbench from the test thread the way a user does: widget events on the UI thread.
 */
public class UI {

	private static MApplication application;
	private static Properties texts;

	/**
	 * @return the application, once its window is shown.
	 */
	public static synchronized MApplication application() throws Exception {
		if (application == null) {
			BundleContext context = FrameworkUtil.getBundle(UI.class).getBundleContext();
			ServiceTracker<IWorkbench, IWorkbench> tracker = new ServiceTracker<>(context, IWorkbench.class, null);
			tracker.open();
			application = tracker.waitForService(TimeUnit.SECONDS.toMillis(60)).getApplication();
			waitUntil(() -> onUI(() -> application.getChildren().get(0).getWidget() instanceof Shell
					&& ((Shell) application.getChildren().get(0).getWidget()).isVisible()));
			try (InputStream in = context.getBundle().getEntry("OSGI-INF/l10n/bundle.properties").openStream()) {
				texts = new Properties();
				texts.load(in);
			}
		}
		return application;
	}

	public static <T> T service(Class<T> type) throws Exception {
		return application().getContext().get(type);
	}

	/**
	 * @return the text of the bundle's translation resource.
	 */
	public static String text(String key) {
		return texts.getProperty(key);
	}

	public static MPart part(String id) throws Exception {
		return (MPart) service(EModelService.class).find(id, application());
	}

	/**
	 * @return the widgets of that type in the part, in order.
	 */
	public static <T extends Widget> List<T> find(String partId, Class<T> type) throws Exception {
		MPart part = part(partId);
		return onUI(() -> find((Composite) part.getWidget(), type));
	}

	/**
	 * Selects no behavior and puts every behavior back at its defaults.
	 */
	public static void reset() throws Exception {
		IBehaviorService service = service(IBehaviorService.class);
		run(() -> service.setSelection(null));
		for (String id : service.getIDs()) {
			Parameters parameters = service.getBehavior(id).getParameters();
			for (String parameter : parameters.getParametersIDs())
				parameters.getParameter(parameter).setValue(null);
		}
	}

	public static <T> T onUI(Callable<T> callable) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	public static void run(Runnable runnable) throws Exception {
		onUI(() -> {
			runnable.run();
			return null;
		});
	}

	/**
	 * Runs on the UI thread without waiting: for what opens a modal dialog.
	 */
	public static void later(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting");
			Thread.sleep(50);
		}
	}

	/**
	 * @return the descendants of the composite of that type, in order.
	 */
	public static <T extends Widget> List<T> find(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	/**
	 * @return the shell with that text, once it is open.
	 */
	public static Shell shell(String text) throws Exception {
		Supplier<Shell> shell = () -> Arrays.stream(Display.getDefault().getShells())
				.filter(s -> !s.isDisposed() && s.isVisible() && text.equals(s.getText())).findFirst().orElse(null);
		waitUntil(() -> onUI(() -> shell.get() != null));
		return onUI(shell::get);
	}

	// The actions below run on the UI thread, from any thread.

	public static void select(Table table, int index) {
		Display.getDefault().syncExec(() -> {
			table.setSelection(index);
			table.notifyListeners(SWT.Selection, new Event());
		});
	}

	public static void set(Spinner spinner, int selection) {
		Display.getDefault().syncExec(() -> {
			spinner.setSelection(selection);
			spinner.notifyListeners(SWT.Modify, new Event());
		});
	}

	/**
	 * Presses the button of the shell whose text, without its mnemonic, is the one given.
	 */
	public static void press(Shell shell, String text) {
		Display.getDefault().syncExec(() -> find(shell, Button.class).stream()
				.filter(b -> b.getText().replace("&", "").equals(text)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event()));
	}
}
