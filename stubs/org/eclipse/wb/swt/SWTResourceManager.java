/*
 * Stand-in, written for this project, for the SWTResourceManager helper that the WindowBuilder designer
 * generates, which no registry serves. Only the member the plug-in calls: it makes a font once and keeps it.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<String, Font> fonts = new HashMap<>();

	public static Font getFont(String name, int height, int style) {
		return fonts.computeIfAbsent(name + '|' + height + '|' + style,
				key -> new Font(Display.getCurrent(), name, height, style));
	}
}
