/*
 * Tests Main end to end: each case writes XHTML to a temporary file, runs main with the input
 * path, the output path and a flag, and compares the written file to an exact string. Every
 * expected result starts with HEAD, even when the input has its own doctype.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html>";

	/**
	 * Each test method gets a fresh temporary folder, which is deleted afterwards, so files never
	 * leak between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// runs Main on the given text as the command line does and returns the file it writes
	String convert(String xhtml, String first) throws Exception {
		File input = folder.newFile();
		// The output is named after the input in the same root, so the two paths stay distinct
		// even when a test converts twice.
		File output = new File(folder.getRoot(), input.getName() + ".html");
		// writeString encodes in UTF-8, which the é case relies on.
		Files.writeString(input.toPath(), xhtml);
		Main.main(new String[] { input.getPath(), output.getPath(), first });
		return Files.readString(output.toPath());
	}

	@Test
	public void putsTheTextOfADivInParagraphsAndReadsItsOwnOutputBack() throws Exception {
		String output = convert("<html><body><div>one<ul><li>x</li></ul>two</div></body></html>", "true");
		assertEquals(HEAD + "<html><body><div><p>one</p><ul><li>x</li></ul><p>two</p></div></body></html>", output);
		// Run again with "false", the output gains an empty paragraph before and after each text
		// paragraph, so this second pass does not reproduce its input.
		assertEquals(HEAD + "<html><body><div><p></p><p>one</p><p></p><ul><li>x</li></ul><p></p><p>two</p><p></p></div></body></html>",
			convert(output, "false"));
		// surefire runs with a platform charset that is not UTF-8
		assertEquals(HEAD + "<html><body><div title=\"a&quot;&amp;&lt;b\"><p>1 &lt;b> &amp; \u00e9</p></div></body></html>",
			convert("<!DOCTYPE html SYSTEM \"none.dtd\"><html><body><div title=\"a&quot;&amp;&lt;b\">1 &lt;b&gt; &amp; \u00e9</div></body></html>", "true"));
	}

	@Test
	public void flattensNestedParagraphsAndBreaksParagraphsAroundLists() throws Exception {
		assertEquals(HEAD + "<html><body><div><p>a</p><p>bcd</p><p>e</p><ol><li>x</li></ol><p>f</p></div></body></html>",
			convert("<html><body><div>a<p>b<p>c</p>d</p>e<ol><li>x</li></ol>f</div></body></html>", "true"));
		assertEquals(HEAD + "<html><body><div><p></p><p>a</p><ul><li>x</li></ul><p>b</p><p></p></div></body></html>",
			convert("<html><body><div><p>a<ul><li>x</li></ul>b</p></div></body></html>", "true"));
	}

	@Test
	public void closesAndReopensTheElementsAroundMedia() throws Exception {
		assertEquals(HEAD + "<html><body><div><p>text</p><img src=\"a.png\"></img><p>more</p></div></body></html>",
			convert("<html><body><div>text<img src=\"a.png\"/>more</div></body></html>", "true"));
		// The image splits b into two copies that both keep class k, while the surrounding
		// paragraph stays whole.
		assertEquals(HEAD + "<html><body><div><p>x<b class=\"k\">y</b><img src=\"i\"></img><b class=\"k\">z</b></p></div></body></html>",
			convert("<html><body><div>x<b class=\"k\">y<img src=\"i\"/>z</b></div></body></html>", "true"));
		// Outside a div no paragraph is added and b is not split around video.
		assertEquals(HEAD + "<html><body><b>y<video></video>z</b></body></html>",
			convert("<html><body><b>y<video/>z</b></body></html>", "true"));
	}

	@Test
	public void keepsTheAttributesOfHtmlUnlessFirstIsTrue() throws Exception {
		String input = "<html lang=\"en\"><body>plain</body></html>";
		assertEquals(HEAD + "<html><body>plain</body></html>", convert(input, "true"));
		// Only the exact lowercase "true" strips the attributes, so "TRUE" keeps lang.
		assertEquals(HEAD + "<html lang=\"en\"><body>plain</body></html>", convert(input, "TRUE"));
	}
}
