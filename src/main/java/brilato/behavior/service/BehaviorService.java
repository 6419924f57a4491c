/*
 * Reads every behavior element of behaviors.xml once, at construction, into a registry and a
 * Behavior with fresh parameters for each id, and keeps the selected id and its attitude.
 * setSelection has this service's own AttitudeProvider write an attitude of the behavior's current
 * values. setAttitude copies an attitude's values back into the selected behavior, and both
 * publish through the broker. The provider reads the selection back from this service, so the
 * selection is assigned before the attitude is made.
 */
package brilato.behavior.service;

import brilato.behavior.Attitude;
import brilato.behavior.Behavior;
import brilato.behavior.Parameter;
import brilato.behavior.Parameters;
import brilato.behavior.definition.BehaviorRegistry;
import brilato.behavior.definition.EElements;
import brilato.behavior.provider.AttitudeProvider;
import brilato.behavior.provider.IAttitudeProvider;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The behaviors defined in the bundle's definitions file, one Behavior each for the program's life, with the
 * selection and its attitude. Changes are sent as events whose data is a Map<String, String>.
 */
public class BehaviorService implements IBehaviorService {

	public static final String JAVA_STATISTICAL_ENVIRONMENT = "brilato.statisticalenvironment.java";

	/**
	 * Definition order is kept here for getIDs.
	 */
	private final Map<String, BehaviorRegistry> registries = new LinkedHashMap<>();
	private final Map<String, Behavior> behaviors = new HashMap<>();
	private final IEventBroker eventBroker;
	private final IAttitudeProvider attitudeProvider;
	private String selection;
	private Attitude attitude;

	/**
	 * @param attitudesFolder where the attitudes made by this service's provider are saved.
	 */
	public BehaviorService(IEventBroker eventBroker, File attitudesFolder) {
		this.eventBroker = eventBroker;
		this.attitudeProvider = new AttitudeProvider(this, attitudesFolder);
		// The relative name resolves against BehaviorRegistry's package.
		try (InputStream definitions = BehaviorRegistry.class.getResourceAsStream("behaviors.xml")) {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(definitions)
					.getElementsByTagName("behavior");
			for (int i = 0; i < nodes.getLength(); i++) {
				BehaviorRegistry registry = new BehaviorRegistry((Element) nodes.item(i));
				Parameters parameters = new Parameters();
				for (String id : registry.getParametersIDs())
					parameters.addParameter(new Parameter(registry.getParameterRegistry(id)));
				registries.put(registry.getElement(EElements.id), registry);
				behaviors.put(registry.getElement(EElements.id), new Behavior(parameters));
			}
		} catch (Exception e) {
			// Any failure, from a missing resource or bad XML to a parameter text that does not
			// parse, stops construction.
			throw new IllegalStateException("The behavior definitions cannot be read", e);
		}
	}

	/**
	 * @return the provider of the attitudes of the selected behavior.
	 */
	public IAttitudeProvider getAttitudeProvider() {
		return attitudeProvider;
	}

	@Override
	public String[] getIDs() {
		return registries.keySet().toArray(new String[0]);
	}

	@Override
	public BehaviorRegistry getRegistry(String id) {
		return registries.get(id);
	}

	@Override
	public Behavior getBehavior(String id) {
		return behaviors.get(id);
	}

	@Override
	public String getSelection() {
		return selection;
	}

	/**
	 * The selection event is sent while there is no attitude yet, so its subscribers build for the new behavior
	 * before the attitude event fills it.
	 */
	@Override
	public void setSelection(String id) {
		selection = id;
		// The old attitude is cleared before the selection event, so getAttitude gives null to its
		// subscribers.
		attitude = null;
		send(SELECTION_TOPIC, "id", id);
		if (id != null) {
			Map<String, String> values = new HashMap<>();
			Parameters parameters = getBehavior(id).getParameters();
			for (String parameterId : parameters.getParametersIDs())
				values.put(parameterId, String.valueOf(parameters.getParameter(parameterId).getCurrentValue()));
			attitude = attitudeProvider.createAttitude(null, values);
		}
		// With no selection, the attitude event carries a null file.
		send(ATTITUDE_TOPIC, "file", attitude != null ? attitude.getFile() : null);
	}

	@Override
	public Attitude getAttitude() {
		return attitude;
	}

	@Override
	public void setAttitude(Attitude attitude) {
		Parameters parameters = getBehavior(selection).getParameters();
		// Every id of the selected behavior must be in the attitude; a null value there puts that
		// parameter back on its default.
		for (String id : parameters.getParametersIDs())
			parameters.getParameter(id).setValue(attitude.getParameter(id).getValue());
		this.attitude = attitude;
		send(ATTITUDE_TOPIC, "file", attitude.getFile());
	}

	@Override
	public double[] getNChanges(String id, String statisticalEnvironment, int n) {
		// The environment is checked before the id is looked up, so an unknown environment is
		// rejected whatever the id.
		if (!JAVA_STATISTICAL_ENVIRONMENT.equals(statisticalEnvironment))
			throw new IllegalArgumentException("Unknown statistical environment: " + statisticalEnvironment);
		return getBehavior(id).getNChanges(n);
	}

	private void send(String topic, String key, String value) {
		// Each event's data is a one-entry map such as {"file": path}, and the value may be null.
		eventBroker.send(topic, Collections.singletonMap(key, value));
	}
}
