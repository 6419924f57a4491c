/*
 * Builds an attitude of the behavior the service has selected. Each defined parameter is made anew
 * from its definition and given its parsed text. The values that are not null are written as
 * properties to the given file, or to a new temporary file in the folder.
 */
package brilato.behavior.provider;

import brilato.behavior.Attitude;
import brilato.behavior.Parameter;
import brilato.behavior.Parameters;
import brilato.behavior.definition.BehaviorRegistry;
import brilato.behavior.definition.EElements;
import brilato.behavior.service.IBehaviorService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

/**
 * Makes attitudes of the behavior selected in the service, and saves each in a properties file of the attitudes
 * folder.
 */
public class AttitudeProvider implements IAttitudeProvider {

	private final IBehaviorService behaviorService;
	private final File folder;

	public AttitudeProvider(IBehaviorService behaviorService, File folder) {
		this.behaviorService = behaviorService;
		this.folder = folder;
	}

	@Override
	public Attitude createAttitude(String file, Map<String, String> values) {
		// A behavior must be selected, since the registry is looked up by the selection.
		BehaviorRegistry registry = behaviorService.getRegistry(behaviorService.getSelection());
		Parameters parameters = new Parameters();
		Properties properties = new Properties();
		for (String id : registry.getParametersIDs()) {
			Parameter parameter = new Parameter(registry.getParameterRegistry(id));
			// Missing or blank text gives null, which keeps the default and leaves the id out of
			// the file; "1.5" for an Integer throws NumberFormatException.
			parameter.setValue(parameter.getType().parse(values.get(id)));
			parameters.addParameter(parameter);
			if (parameter.getValue() != null)
				properties.setProperty(id, parameter.getValue().toString());
		}
		try {
			folder.mkdirs();
			// A given path is used as it is, not placed in the folder.
			File attitudeFile = file != null ? new File(file) : File.createTempFile("attitude", ".properties", folder);
			try (Writer writer = new FileWriter(attitudeFile)) {
				properties.store(writer, registry.getElement(EElements.id));
			}
			return new Attitude(attitudeFile.getPath(), parameters);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
