/*
 * Java variant of the C tokenizer that reuses all its scanning rules, with the preprocessor rule
 * off and its own keyword table. That table is built on the first call and holds only Java words.
 * package and import are KEYWORD2; primitive types, class and interface are KEYWORD3; modifiers
 * and control or declaration words are KEYWORD1; this, null, super, true and false are LITERAL2.
 */
package so.swing.devedit;

import java.util.Hashtable;

/**
 * Atom factory for Java sources.
 */
public class JavaAtomFactory extends CPPAtomFactory {

	/**
	 * Shared by every instance and kept apart from the C table, so no C-only word is highlighted.
	 */
	protected static Hashtable javaKeywords;

	public JavaAtomFactory() {
		// The unqualified getKeywords here resolves to this class's static method, which hides the
		// one in CPPAtomFactory.
		super(false, getKeywords());
	}

	/**
	 * Being static, it hides rather than overrides the parent method; which table is returned
	 * depends on the class named in the call.
	 */
	public static Hashtable getKeywords() {
		if (javaKeywords == null) {
			javaKeywords = new Hashtable();
			javaKeywords.put("package", new Integer(KEYWORD2));
			javaKeywords.put("import", new Integer(KEYWORD2));
			
			javaKeywords.put("byte", new Integer(KEYWORD3));
			javaKeywords.put("char", new Integer(KEYWORD3));
			javaKeywords.put("short", new Integer(KEYWORD3));
			javaKeywords.put("int", new Integer(KEYWORD3));
			javaKeywords.put("long", new Integer(KEYWORD3));
			javaKeywords.put("float", new Integer(KEYWORD3));
			javaKeywords.put("double", new Integer(KEYWORD3));
			javaKeywords.put("boolean", new Integer(KEYWORD3));
			javaKeywords.put("void", new Integer(KEYWORD3));
			
			javaKeywords.put("class", new Integer(KEYWORD3));
			javaKeywords.put("interface", new Integer(KEYWORD3));
			
			javaKeywords.put("abstract", new Integer(KEYWORD1));
			javaKeywords.put("final", new Integer(KEYWORD1));
			javaKeywords.put("private", new Integer(KEYWORD1));
			javaKeywords.put("protected", new Integer(KEYWORD1));
			javaKeywords.put("public", new Integer(KEYWORD1));
			javaKeywords.put("static", new Integer(KEYWORD1));
			javaKeywords.put("synchronized", new Integer(KEYWORD1));
			javaKeywords.put("volatile", new Integer(KEYWORD1));
			javaKeywords.put("transient", new Integer(KEYWORD1));
			
			javaKeywords.put("break", new Integer(KEYWORD1));
			javaKeywords.put("case", new Integer(KEYWORD1));
			javaKeywords.put("continue", new Integer(KEYWORD1));
			javaKeywords.put("default", new Integer(KEYWORD1));
			javaKeywords.put("do", new Integer(KEYWORD1));
			javaKeywords.put("else", new Integer(KEYWORD1));
			javaKeywords.put("for", new Integer(KEYWORD1));
			javaKeywords.put("if", new Integer(KEYWORD1));
			javaKeywords.put("instanceof", new Integer(KEYWORD1));
			javaKeywords.put("new", new Integer(KEYWORD1));
			javaKeywords.put("return", new Integer(KEYWORD1));
			javaKeywords.put("switch", new Integer(KEYWORD1));
			javaKeywords.put("while", new Integer(KEYWORD1));
			
			javaKeywords.put("throw", new Integer(KEYWORD1));
			javaKeywords.put("try", new Integer(KEYWORD1));
			javaKeywords.put("catch", new Integer(KEYWORD1));
			javaKeywords.put("extends", new Integer(KEYWORD1));
			javaKeywords.put("finally", new Integer(KEYWORD1));
			javaKeywords.put("implements", new Integer(KEYWORD1));
			javaKeywords.put("throws", new Integer(KEYWORD1));
			
			javaKeywords.put("this", new Integer(LITERAL2));
			javaKeywords.put("null", new Integer(LITERAL2));
			javaKeywords.put("super", new Integer(LITERAL2));
			javaKeywords.put("true", new Integer(LITERAL2));
			javaKeywords.put("false", new Integer(LITERAL2));
		}

		return javaKeywords;
	}
}
