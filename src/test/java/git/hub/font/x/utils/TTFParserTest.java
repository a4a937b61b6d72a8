package git.hub.font.x.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The name table of a real font gives its full name; a file that is not a font throws
 * IOException and leaves no name behind from the previous file.
 */
public class TTFParserTest {

	@Test
	public void readsFontNameAndRefusesNonFont() throws Exception {
		TTFParser parser = new TTFParser();
		// A font present on the test machine.
		parser.parse("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		assertEquals("DejaVu Sans", parser.getFontName());

		File text = File.createTempFile("notafont", ".ttf");
		Files.write(text.toPath(), "just some text, not a font".getBytes("UTF-8"));
		try {
			parser.parse(text.getPath());
			fail("IOException expected");
		} catch (IOException e) {
			// parse clears the previous name before failing, so nothing from the earlier font
			// remains.
			assertNull(parser.getFontName());
		} finally {
			text.delete();
		}
	}
}
