/*
 * Checks how atom factories split document lines into highlighted runs. A document is filled and
 * tokenized, and then one line at a time is handed to markAtoms together with its line index. The
 * resulting linked list of atoms, each holding an id and a length, is turned back into "id:text"
 * strings. The default factory handles Java, and CPPAtomFactory adds preprocessor lines, char
 * literals and labels. State carried over from the previous line decides how block comments and
 * continued defines begin a line. The factory's lineStates array must keep one entry per line
 * through inserts and removes.
 */
package so.swing.devedit;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.Segment;

import org.junit.Test;

public class AtomFactoryTest implements AtomTypeConstants {

	/**
	 * A null factory keeps the document's own default, which the Java tests use. tokenizeLines
	 * runs after the insert so each line's start state exists before markAtoms reads it.
	 */
	private static DefaultRadEditorDocument document(AtomFactory factory, String text) throws Exception {
		DefaultRadEditorDocument doc = new DefaultRadEditorDocument();
		if(factory != null)
			doc.setAtomFactory(factory);
		doc.insertString(0, text, null);
		doc.tokenizeLines();
		return doc;
	}

	/** The atoms of one line as "id:text", marked from the state the previous line left. */
	private static List<String> atoms(DefaultRadEditorDocument doc, int lineIndex) throws Exception {
		Element line = doc.getDefaultRootElement().getElement(lineIndex);
		Segment s = new Segment();
		// The length is cut by one so the segment stops before the line's newline.
		doc.getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset() - 1, s);
		List<String> result = new ArrayList<String>();
		// Atoms carry only lengths, so the text position is summed from the segment's own offset
		// into its shared array. For "public int x", the first atom of length 6 reads "public",
		// and the next one starts 6 chars later.
		int offset = s.offset;
		for(AtomFactory.Atom a = doc.getAtomFactory().markAtoms(s, lineIndex, doc); a != null; a = a.next) {
			result.add(a.id + ":" + new String(s.array, offset, a.length));
			offset += a.length;
		}
		return result;
	}

	@Test
	public void javaLineGivesKeywordsAndLineComment() throws Exception {
		DefaultRadEditorDocument doc = document(null, "public int x = 5; // hi");
		// Keywords fall into two groups here: "public" is KEYWORD1 and "int" is KEYWORD3.
		// Everything else between keywords is merged into NULL runs, and the comment runs to the
		// line end.
		assertEquals(Arrays.asList(KEYWORD1 + ":public", NULL + ": ", KEYWORD3 + ":int",
				NULL + ": x = 5; ", COMMENT1 + ":// hi"), atoms(doc, 0));
	}

	@Test
	public void openBlockCommentCarriesIntoNextLine() throws Exception {
		DefaultRadEditorDocument doc = document(null, "int a; /* open\nstill */ return;\n/** doc\nx");
		assertEquals(COMMENT1 + ":/* open", atoms(doc, 0).get(2));
		assertEquals(Arrays.asList(COMMENT1 + ":still */", NULL + ": ", KEYWORD1 + ":return",
				NULL + ":;"), atoms(doc, 1));
		assertEquals(Arrays.asList(COMMENT2 + ":x"), atoms(doc, 3));
	}

	@Test
	public void cppPreprocessorStarsCharLiteralsAndLabels() throws Exception {
		DefaultRadEditorDocument doc = document(new CPPAtomFactory(),
				"#include <stdio.h>\nint *p = a * b;\n*p = 'a';\nstart: x;\n\"s\" 'b\n#define M \\\n(a)\nint2 = 3;");
		assertEquals(Arrays.asList(KEYWORD2 + ":#include <stdio.h>"), atoms(doc, 0));
		assertEquals(Arrays.asList(KEYWORD3 + ":int", NULL + ": *p = a * b;"), atoms(doc, 1));
		assertEquals(Arrays.asList(NULL + ":*p = ", LITERAL2 + ":'a'", NULL + ":;"), atoms(doc, 2));
		assertEquals(LABEL + ":start:", atoms(doc, 3).get(0));
		// An unclosed char literal is invalid to the line end.
		assertEquals(Arrays.asList(LITERAL1 + ":\"s\"", NULL + ": ", INVALID + ":'b"), atoms(doc, 4));
		// a trailing backslash carries the define on; a digit goes on with a word
		assertEquals(Arrays.asList(KEYWORD2 + ":(a)"), atoms(doc, 6));
		assertEquals(Arrays.asList(NULL + ":int2 = 3;"), atoms(doc, 7));
	}

	@Test
	public void javaIgnoresHash() throws Exception {
		// Under the Java factory a leading '#' has no special meaning.
		assertEquals(Arrays.asList(NULL + ":#x"), atoms(document(null, "#x"), 0));
	}

	@Test
	public void stateTableFollowsInsertedAndRemovedLines() throws Exception {
		DefaultRadEditorDocument doc = document(null, "a\n/* open\nb\nc");
		AtomFactory factory = doc.getAtomFactory();
		assertEquals(4, factory.lineStates.length);
		doc.insertString(doc.getLength(), "\nd\ne", null);
		assertEquals(6, factory.lineStates.length);
		doc.remove(0, doc.getText(0, doc.getLength()).indexOf("b"));
		assertEquals(doc.getDefaultRootElement().getElementCount(), factory.lineStates.length);
		doc.insertString(0, "x", null);
		doc.remove(0, 1);
		// Typing and deleting a char inside a line must leave the count unchanged.
		assertEquals(4, factory.lineStates.length);
		// Tokenizing runs again so the stored states drop the comment that was removed.
		doc.tokenizeLines();
		assertEquals(Arrays.asList(NULL + ":e"), atoms(doc, 3));
		doc.insertString(0, "/*\n", null);
		doc.tokenizeLines();
		assertEquals(Arrays.asList(COMMENT1 + ":e"), atoms(doc, 4));
	}
}
