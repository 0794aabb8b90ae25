/*
 * Checks that aapt's R.txt and the given R class agree. For each int entry it looks up the same
 * field in the R class by reflection and compares the two ids.
 */
package com.welvidex.gophar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** Every resource that aapt built carries the id that the given R.java gives its name. */
public class ResourceIdsTest {

	@Test
	public void aaptIdsAgreeWithGivenR() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/aapt-gen/R.txt"), StandardCharsets.UTF_8);
		int checked = 0;
		for (String line : lines) {
			String[] f = line.split(" ");
			// Rows of "int[]" fail the first test and are skipped; styleable rows hold attribute
			// indexes rather than ids, so they are skipped too.
			if (!f[0].equals("int") || f[1].equals("styleable")) {
				continue;
			}
			int given = Class.forName("com.welvidex.gophar.R$" + f[1]).getField(f[2]).getInt(null);
			assertEquals(line, given, Integer.decode(f[3]).intValue());
			checked++;
		}
		// Guards against an empty or unmatched R.txt that would otherwise pass with no checks at
		// all.
		assertTrue(checked > 0);
	}
}
