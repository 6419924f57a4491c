package brilato.behavior.gui.lifecycle;

import brilato.behavior.provider.IAttitudeProvider;
import brilato.behavior.service.BehaviorService;
import brilato.behavior.service.IBehaviorService;
import brilato.birt.service.IBIRTService;
import brilato.gdmp.service.GDMPService;
import brilato.gdmp.service.IGDMPService;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;

/**
 * The product's life cycle: puts the services that the parts and the command inject into the application context
 * before the model is rendered. Attitudes are saved in the instance area (-data).
 */
public class LifeCycleManager {

	@PostContextCreate
	public void createServices(IEclipseContext context, IEventBroker eventBroker) {
		File attitudesFolder = new File(Platform.getInstanceLocation().getURL().getPath(), "attitudes");
		BehaviorService behaviorService = new BehaviorService(eventBroker, attitudesFolder);
		context.set(IBehaviorService.class, behaviorService);
		context.set(IAttitudeProvider.class, behaviorService.getAttitudeProvider());
		context.set(IGDMPService.class, new GDMPService());
		context.set(IBIRTService.class, new IBIRTService() {
		});
	}
}
