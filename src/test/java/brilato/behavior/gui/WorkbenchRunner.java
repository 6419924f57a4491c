package brilato.behavior.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Runner;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.Suite;
import org.osgi.framework.Bundle;

/**
 * Runs the suite's classes inside the program: starts the product that the build put in target/product, in this
 * JVM, with the test classes as a fragment of brilato.behavior.gui, and runs the classes as that bundle loads them.
 * JUnit is handed to the bundles by boot delegation.
 */
public class WorkbenchRunner extends Suite {

	private static final String CONFIGURATION = "target/product/configuration";

	public WorkbenchRunner(Class<?> suite) throws Exception {
		super(suite, runners(suite.getAnnotation(SuiteClasses.class).value()));
	}

	private static List<Runner> runners(Class<?>[] classes) throws Exception {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(CONFIGURATION + "/config.ini")) {
			config.load(in);
		}
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles",
				config.getProperty("osgi.bundles") + ",reference:file:" + new File("target/test-classes").getAbsolutePath());
		// The bundles named in config.ini lie beside the framework's jar in the product, not in this JVM's.
		properties.put("osgi.syspath", new File("target/product/plugins").getAbsolutePath());
		properties.put("osgi.parentClassloader", "app");
		properties.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*");
		EclipseStarter.setInitialProperties(properties);
		Bundle bundle = Arrays
				.stream(EclipseStarter.startup(
						new String[] { "-configuration", CONFIGURATION, "-data", "target/test-workspace", "-clean" }, null)
						.getBundles())
				.filter(b -> "brilato.behavior.gui".equals(b.getSymbolicName())).findFirst().get();
		Thread application = new Thread(() -> {
			try {
				EclipseStarter.run(null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "workbench");
		application.setDaemon(true);
		application.start();
		List<Runner> runners = new ArrayList<>();
		for (Class<?> type : classes)
			runners.add(new BlockJUnit4ClassRunner(bundle.loadClass(type.getName())));
		return runners;
	}
}
