/*
 * Stand-in, written for this project, for the ResourceManager helper that the WindowBuilder designer generates,
 * which no registry serves. Only the member the plug-in calls: it reads an image from a bundle and keeps it.
 */
package org.eclipse.wb.swt;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ResourceManager {

	private static final Map<String, Image> images = new HashMap<>();

	/**
	 * @return the image at the path inside the bundle, made once and then reused; null when there is none.
	 */
	public static Image getPluginImage(String symbolicName, String path) {
		return images.computeIfAbsent(symbolicName + '/' + path, key -> {
			URL url = Platform.getBundle(symbolicName).getEntry(path);
			return url != null ? ImageDescriptor.createFromURL(url).createImage() : null;
		});
	}
}
