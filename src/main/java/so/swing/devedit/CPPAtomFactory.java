/*
 * Splits one line of C, C++ or Java text into typed runs: comments, string and character literals,
 * labels, keywords from a lookup table, and, when the cpp flag is set, preprocessor lines.
 * markAtomsImpl takes the type still open from the previous line and returns the type left open at
 * the end, so block comments and continued preprocessor lines carry across lines. Each addAtom
 * call gives a length and a type, and the lengths follow one another from the line start. Keywords
 * match exact, case-sensitive words.
 */
package so.swing.devedit;

import java.util.Hashtable;

import javax.swing.text.Document;
import javax.swing.text.Segment;

/**
 * Atom factory for C and C++ sources, including preprocessor lines.
 */
public class CPPAtomFactory extends AtomFactory implements AtomTypeConstants {

	/**
	 * Built on the first call to getKeywords and reused after that.
	 */
	private static Hashtable cKeywords;

	/**
	 * Enables the '#' rule; subclasses for languages without a preprocessor pass false.
	 */
	private boolean cpp;
	private Hashtable keywords;

	public CPPAtomFactory() {
		this(true, getKeywords());
	}

	protected CPPAtomFactory(boolean cpp, Hashtable keywords) {
		this.cpp = cpp;
		this.keywords = keywords;
	}

	public static Hashtable getKeywords() {
		if (cKeywords == null) {
			cKeywords = new Hashtable();
			cKeywords.put("char", new Integer(KEYWORD3));
			cKeywords.put("double", new Integer(KEYWORD3));
			cKeywords.put("enum", new Integer(KEYWORD3));
			cKeywords.put("float", new Integer(KEYWORD3));
			cKeywords.put("int", new Integer(KEYWORD3));
			cKeywords.put("long", new Integer(KEYWORD3));
			cKeywords.put("short", new Integer(KEYWORD3));
			cKeywords.put("signed", new Integer(KEYWORD3));
			cKeywords.put("struct", new Integer(KEYWORD3));
			cKeywords.put("typedef", new Integer(KEYWORD3));
			cKeywords.put("union", new Integer(KEYWORD3));
			cKeywords.put("unsigned", new Integer(KEYWORD3));
			cKeywords.put("void", new Integer(KEYWORD3));
			cKeywords.put("auto", new Integer(KEYWORD1));
			cKeywords.put("const", new Integer(KEYWORD1));
			cKeywords.put("extern", new Integer(KEYWORD1));
			cKeywords.put("register", new Integer(KEYWORD1));
			cKeywords.put("static", new Integer(KEYWORD1));
			cKeywords.put("volatile", new Integer(KEYWORD1));
			cKeywords.put("break", new Integer(KEYWORD1));
			cKeywords.put("case", new Integer(KEYWORD1));
			cKeywords.put("continue", new Integer(KEYWORD1));
			cKeywords.put("default", new Integer(KEYWORD1));
			cKeywords.put("do", new Integer(KEYWORD1));
			cKeywords.put("else", new Integer(KEYWORD1));
			cKeywords.put("for", new Integer(KEYWORD1));
			cKeywords.put("goto", new Integer(KEYWORD1));
			cKeywords.put("if", new Integer(KEYWORD1));
			cKeywords.put("return", new Integer(KEYWORD1));
			cKeywords.put("sizeof", new Integer(KEYWORD1));
			cKeywords.put("switch", new Integer(KEYWORD1));
			cKeywords.put("while", new Integer(KEYWORD1));
			cKeywords.put("asm", new Integer(KEYWORD2));
			cKeywords.put("asmlinkage", new Integer(KEYWORD2));
			cKeywords.put("far", new Integer(KEYWORD2));
			cKeywords.put("huge", new Integer(KEYWORD2));
			cKeywords.put("inline", new Integer(KEYWORD2));
			cKeywords.put("near", new Integer(KEYWORD2));
			cKeywords.put("pascal", new Integer(KEYWORD2));
			cKeywords.put("true", new Integer(LITERAL2));
			cKeywords.put("false", new Integer(LITERAL2));
			cKeywords.put("NULL", new Integer(LITERAL2));
		}
		return cKeywords;
	}

	/*
	 * Returns the text of a part of the segment's array.
	 */
	private String segmentPart(Segment s, int start, int len) {
		return new Segment(s.array, start, len).toString();
	}

	@Override
	public byte markAtomsImpl(byte token, Segment line, int lineIndex,
			Document doc) {
		// lastOffset is where the next run starts; lastKeyword is where the current word starts,
		// which lies past lastOffset when a plain run comes before it.
		int offset = line.offset;
		int lastOffset = offset;
		int lastKeyword = offset;
		// end is the absolute end index in the array, not a count. Example: offset 40, count 12
		// gives 52.
		int end = line.count + offset;
		boolean backslash = false;

		loop: for (int i = offset; i < end; i++) {
			char c = line.array[i];
			switch (c) {
			case '\\':
				// Toggling lets a doubled backslash cancel itself, so after two backslashes a
				// quote still closes the literal.
				backslash = !backslash;
				continue;
			case '/':
				backslash = false;
				if (token == NULL && end - i > 1) {
					switch (line.array[i + 1]) {
					case '*':
						addAtom(i - lastOffset, token);
						lastOffset = i;
						lastKeyword = lastOffset;
						if (end - i > 2 && line.array[i + 2] == '*')
							token = COMMENT2;
						else
							token = COMMENT1;
						break;
					case '/':
						// A line comment runs to the end of the line and stops all further
						// scanning.
						addAtom(i - lastOffset, token);
						addAtom(end - i, COMMENT1);
						lastOffset = end;
						lastKeyword = lastOffset;
						break loop;
					}
				}
				continue;
			case '"':
				if (backslash)
					backslash = false;
				else if (token == NULL) {
					token = LITERAL1;
					addAtom(i - lastOffset, NULL);
					lastOffset = i;
					lastKeyword = lastOffset;
				} else if (token == LITERAL1) {
					// The closing quote belongs to the literal, hence the +1.
					token = NULL;
					addAtom((i + 1) - lastOffset, LITERAL1);
					lastOffset = i + 1;
					lastKeyword = lastOffset;
				}
				continue;
			case '\'':
				if (backslash)
					backslash = false;
				else if (token == NULL) {
					token = LITERAL2;
					addAtom(i - lastOffset, NULL);
					lastOffset = i;
					lastKeyword = lastOffset;
				} else if (token == LITERAL2) {
					token = NULL;
					addAtom((i + 1) - lastOffset, LITERAL2);
					lastOffset = i + 1;
					lastKeyword = lastOffset;
				}
				continue;
			case '*':
				if ((token == COMMENT1 || token == COMMENT2)
						&& end - i > 1) {
					backslash = false;
					// Skips the '/' so that the whole closer joins the comment run.
					if (end - i > 1 && line.array[i + 1] == '/') {
						i++;
						addAtom((i + 1) - lastOffset, token);
						token = NULL;
						lastOffset = i + 1;
						lastKeyword = lastOffset;
					}
					continue;
				}
				// outside a comment an ordinary character
				// fall through
			case ':':
				// A colon makes a label only while no word has ended on the line, so end: is a
				// label but case X: is not.
				if (c == ':' && token == NULL && lastKeyword == offset) {
					backslash = false;
					addAtom(i + 1 - lastOffset, LABEL);
					lastOffset = i + 1;
					lastKeyword = lastOffset;
					continue;
				}
				// fall through
			default:
				backslash = false;
				if (token == NULL) {
					// Letters and underscores extend the current word, and so do digits once it has
					// begun; any other character ends it and the word is looked up.
					if (c == '_' || Character.isLetter(c) || (i > lastKeyword && Character.isDigit(c)))
						break;

					// A lookup miss gives null, and byteValue then throws, which the catch turns
					// into NULL, meaning plain text. Example: in int x; at offset 0 the space
					// gives len 3, int maps to KEYWORD3, and a run of length 3 is added.
					int len = i - lastKeyword;
					byte id;
					try {
						Integer in = (Integer) keywords.get(segmentPart(line,
								lastKeyword, len));
						id = in.byteValue();
					} catch (Exception e) {
						id = NULL;
					}
					if (id != NULL) {
						if (lastKeyword != lastOffset)
							addAtom(lastKeyword - lastOffset, NULL);
						addAtom(len, id);
						lastOffset = i;
					}

					// The next word starts after the delimiter just seen; the delimiter itself
					// stays in the pending plain run.
					lastKeyword = i + 1;
				}
				continue;
			case '#':

				backslash = false;
				if (cpp && token == NULL) {
					token = KEYWORD2;
					addAtom(i - lastOffset, NULL);
					// Everything from '#' to the end of the line becomes one KEYWORD2 run.
					addAtom(end - i, KEYWORD2);
					lastOffset = end;
					// the trailing backslashes decide whether the line carries on
					for (int j = end - 1; j > i && line.array[j] == '\\'; j--)
						backslash = !backslash;
					break loop;
				}
			}
		}

		// A word that reaches the line end has no delimiter after it, so it is looked up here.
		if (token == NULL) {
			int len = end - lastKeyword;
			byte id;
			try {
				Integer in = (Integer) keywords.get(segmentPart(line,
						lastKeyword, len));
				id = in.byteValue();
			} catch (Exception e) {
				id = NULL;
			}
			if (id != NULL) {
				if (lastKeyword != lastOffset)
					addAtom(lastKeyword - lastOffset, NULL);
				addAtom(len, id);
				lastOffset = end;
			}
		}
		if (lastOffset != end) {
			// A literal still open at the line end is marked INVALID and closed, so literals never
			// carry into the next line.
			if (token == LITERAL1 || token == LITERAL2) {
				addAtom(end - lastOffset, INVALID);
				token = NULL;
			} else
				addAtom(end - lastOffset, token);
		}

		// A preprocessor line continues only if it ends in an odd number of backslashes: one
		// trailing backslash returns KEYWORD2, and two return NULL.
		if (token == KEYWORD2 && !backslash)
			token = NULL;
		return token;
	}
}
