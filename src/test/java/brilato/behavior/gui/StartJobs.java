/*
 * Checks the program as its start leaves it: one window, the four services in the application
 * context, both parts with their classes, and the main menu item bound to the handler's command.
 * It calls no reset and runs first in WorkbenchIT, so the table shows its three rows and the
 * attitude part shows only the no-attitude text.
 */
package brilato.behavior.gui;

import static brilato.behavior.gui.UI.application;
import static brilato.behavior.gui.UI.find;
import static brilato.behavior.gui.UI.onUI;
import static brilato.behavior.gui.UI.part;
import static brilato.behavior.gui.UI.service;
import static brilato.behavior.gui.UI.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import brilato.behavior.gui.command.ModifyBehaviorsParametersHandler;
import brilato.behavior.gui.part.AttitudePart;
import brilato.behavior.gui.part.BehaviorsPart;
import brilato.behavior.provider.IAttitudeProvider;
import brilato.behavior.service.IBehaviorService;
import brilato.birt.service.IBIRTService;
import brilato.gdmp.service.IGDMPService;

import java.util.stream.Collectors;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * The start.
 */
public class StartJobs {

	@Test
	public void oneWindowShowsBothPartsAndTheMenuItemWithTheProgramsServices() throws Exception {
		assertEquals(1, application().getChildren().size());
		// The service's class name is the assertion message, so a failure names the missing
		// service.
		for (Class<?> service : new Class<?>[] { IBehaviorService.class, IAttitudeProvider.class, IGDMPService.class,
				IBIRTService.class })
			assertNotNull(service.getName(), service(service));
		MPart behaviors = part(BehaviorsPart.ID);
		MPart attitude = part(AttitudePart.ID);
		assertTrue(behaviors.getObject() instanceof BehaviorsPart);
		assertTrue(attitude.getObject() instanceof AttitudePart);
		// Takes the first handled menu item of the main menu; the test expects it to be the one
		// for modifying parameters.
		MHandledMenuItem item = service(EModelService.class)
				.findElements(application(), null, MHandledMenuItem.class, null, EModelService.IN_MAIN_MENU).get(0);
		assertEquals(ModifyBehaviorsParametersHandler.ID, item.getCommand().getElementId());
		// All widget reads share one UI-thread block; it returns null only because onUI takes a
		// Callable.
		onUI(() -> {
			Shell window = (Shell) application().getChildren().get(0).getWidget();
			assertEquals(text("Behaviors"), window.getMenuBar().getItem(0).getText());
			assertTrue(((Composite) behaviors.getWidget()).isVisible());
			assertEquals(3, find((Composite) behaviors.getWidget(), Table.class).get(0).getItemCount());
			// The attitude part's label texts, joined, must read exactly the no-attitude text, so
			// no other label there may carry text.
			assertEquals(text("there_is_no_attitude_to_set"), find((Composite) attitude.getWidget(), Label.class)
					.stream().map(Label::getText).collect(Collectors.joining()));
			return null;
		});
	}
}
