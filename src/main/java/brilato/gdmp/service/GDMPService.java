/*
 * Reads the experts once, at construction, from experts.txt beside this class in UTF-8, one per
 * line, and returns that same problem on every call.
 */
package brilato.gdmp.service;

import brilato.gdmp.GDMP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * The program's problem, whose experts are the lines of the bundle's experts file.
 */
public class GDMPService implements IGDMPService {

	private final GDMP selection;

	public GDMPService() {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(GDMPService.class.getResourceAsStream("experts.txt"), StandardCharsets.UTF_8))) {
			// Blank lines are dropped; other lines are kept untrimmed.
			selection = new GDMP(reader.lines().filter(line -> !line.isBlank()).collect(Collectors.toList()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public GDMP getSelection() {
		return selection;
	}
}
