/*
 * Checks the model rules without the workbench. Parameter texts parse by type and fall back on
 * defaults. Changes stay between minimum and maximum and repeat with the seed. Reversed ranges and
 * unknown environments are rejected, and attitudes compare by file and values.
 */
package brilato.behavior;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import brilato.behavior.service.BehaviorService;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules of the behavior model that the jobs rest on.
 */
public class BehaviorModelTest {

	/**
	 * The limit texts cover each parse case: "-5.0", null, and "5" read as 5.0f for a Float, then
	 * "0" and blank for the Integer seed.
	 */
	private static Parameters parameters(String minimum, String maximum, String seed) {
		Parameters parameters = new Parameters();
		parameters.addParameter(new Parameter("minimum", "", "Float", minimum, "-5.0", null));
		parameters.addParameter(new Parameter("maximum", "", "Float", maximum, null, "5"));
		parameters.addParameter(new Parameter("seed", "", "Integer", seed, "0", ""));
		return parameters;
	}

	@Test
	public void parametersAreReadByTypeAndFallBackOnTheirDefault() {
		Parameter minimum = parameters("-2.5", "1", "3").getParameter("minimum");
		Parameter seed = parameters("-2.5", "1", "3").getParameter("seed");
		assertEquals(Arrays.asList(-2.5f, -5.0f, null), Arrays.asList(minimum.getDefaultValue(),
				minimum.getLowerLimit(), minimum.getUpperLimit()));
		// The seed's blank upper limit parses to null, like a missing one.
		assertEquals(Arrays.asList(3, 0, null), Arrays.asList(seed.getDefaultValue(), seed.getLowerLimit(),
				seed.getUpperLimit()));
		assertNull(minimum.getValue());
		assertEquals(-2.5f, minimum.getCurrentValue());
		minimum.setValue(1.5f);
		assertEquals(1.5f, minimum.getCurrentValue());
		// Integer.valueOf refuses decimal text.
		assertThrows(NumberFormatException.class, () -> new Parameter("seed", "", "Integer", "1.5", null, null));
	}

	@Test
	public void changesLieBetweenMinimumAndMaximumAndFollowTheSeed() {
		double[] changes = new Behavior(parameters("-1.0", "2.0", "7")).getNChanges(50);
		assertEquals(50, changes.length);
		// nextDouble lies in [0, 1), so with -1 and 2 each change is -1 + u * 3, inside [-1, 2].
		assertTrue(Arrays.stream(changes).allMatch(change -> change >= -1 && change <= 2));
		assertArrayEquals(changes, new Behavior(parameters("-1.0", "2.0", "7")).getNChanges(50), 0);
		assertFalse(Arrays.equals(changes, new Behavior(parameters("-1.0", "2.0", "8")).getNChanges(50)));
		Parameters values = parameters("0", "0", "0");
		values.getParameter("minimum").setValue(-1.0f);
		values.getParameter("maximum").setValue(2.0f);
		values.getParameter("seed").setValue(7);
		// Values set to match those defaults, over other defaults, give the same draw, since
		// getCurrentValue prefers a set value.
		assertArrayEquals(changes, new Behavior(values).getNChanges(50), 0);
		// Equal bounds leave a zero range, so every change is exactly 1.
		assertArrayEquals(new double[] { 1, 1 }, new Behavior(parameters("1", "1", "7")).getNChanges(2), 0);
	}

	@Test
	public void aMinimumAboveTheMaximumAndAnUnknownEnvironmentAreRejected() throws Exception {
		IllegalArgumentException rejected = assertThrows(IllegalArgumentException.class,
				() -> new Behavior(parameters("3.0", "-3.0", "7")).getNChanges(1));
		assertEquals("The minimum (3.0) is greater than the maximum (-3.0).", rejected.getMessage());
		// The service gets a null broker; getNChanges sends no event.
		BehaviorService service = new BehaviorService(null, Files.createTempDirectory("attitudes").toFile());
		String id = service.getIDs()[0];
		// The first defined behavior is drawn from in the Java environment.
		assertEquals(10, service.getNChanges(id, BehaviorService.JAVA_STATISTICAL_ENVIRONMENT, 10).length);
		assertThrows(IllegalArgumentException.class, () -> service.getNChanges(id, "brilato.statisticalenvironment.r", 10));
	}

	@Test
	public void attitudesAreEqualByFileAndValues() {
		Attitude attitude = new Attitude("a.properties", parameters("-1.0", "2.0", "7"));
		Attitude same = new Attitude("a.properties", parameters("-1.0", "2.0", "7"));
		assertEquals(attitude, same);
		assertEquals(attitude.hashCode(), same.hashCode());
		assertNotEquals(attitude, new Attitude("b.properties", parameters("-1.0", "2.0", "7")));
		// Equality reads the values on each call, so a later change to one parameter breaks it.
		same.getParameter("seed").setValue(8);
		assertNotEquals(attitude, same);
	}
}
