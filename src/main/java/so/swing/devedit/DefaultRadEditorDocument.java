/*
 * Plain text document that keeps its atom factory's per-line records in step with its lines. A
 * listener added in the constructor reports net line insertions and removals to the factory.
 * setAtomFactory sizes the factory to the current line count and tokenizes every line. The
 * document starts with a Java factory.
 */
package so.swing.devedit;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

/**
 * Plain document that keeps the atoms of its lines up to date.
 */
public class DefaultRadEditorDocument extends PlainDocument implements RadEditorDocument {
	
	protected AtomFactory atomFactory;
	protected Color[] colors = RadEditorTools.getDefaultRadEditorColors();
	
	public DefaultRadEditorDocument() {
		super();
		addDocumentListener(new DocumentHandler());
		setAtomFactory(new JavaAtomFactory());
	}
	
	@Override
	public AtomFactory getAtomFactory() {
		return atomFactory;
	}

	@Override
	public void setAtomFactory(AtomFactory factory) {
		if(factory == null)
			return;
		atomFactory = factory;
		atomFactory.insertLines(0,getDefaultRootElement().getElementCount());
		tokenizeLines();
	}

	@Override
	public Color[] getColors() {
		return colors;
	}
	
	@Override
	public void setColors(Color[] colors) {
		this.colors = colors;
	}

	@Override
	public void tokenizeLines() {
		tokenizeLines(0, getDefaultRootElement().getElementCount());
	}
	
	@Override
	public void tokenizeLines(int start, int len) {
		if(atomFactory == null)
			return;

		Segment lineSegment = new Segment();
		Element map = getDefaultRootElement();
		
		len += start;

		// A BadLocationException ends the loop silently, leaving the later lines untokenized.
		try {
			for(int i = start; i < len; i++) {
				Element lineElement = map.getElement(i);
				int lineStart = lineElement.getStartOffset();
				// The -1 drops the newline that ends each line element.
				getText(lineStart, lineElement.getEndOffset() - lineStart - 1,
					lineSegment);
				atomFactory.markAtoms(lineSegment, i, this);
			}
		} catch(BadLocationException bl) {
		}
	}
	
	public class DocumentHandler implements DocumentListener {

		@Override
		public void insertUpdate(DocumentEvent evt) {
			if(atomFactory == null)
				return;
			DocumentEvent.ElementChange ch = evt.getChange(
				getDefaultRootElement());
			// Null when the edit stayed within one line, so the line records are unchanged.
			if(ch == null)
				return;

			atomFactory.insertLines(ch.getIndex() + 1,
				ch.getChildrenAdded().length
				- ch.getChildrenRemoved().length);
		}

		@Override
		public void removeUpdate(DocumentEvent evt) {
			if(atomFactory == null)
				return;
			DocumentEvent.ElementChange ch = evt.getChange(
				getDefaultRootElement());
			if(ch == null)
				return;
			Element[] children = ch.getChildrenRemoved();
			if(children == null)
				return;
			atomFactory.deleteLines(ch.getIndex() + 1,
				ch.getChildrenRemoved().length
				- ch.getChildrenAdded().length);
		}

		@Override
		public void changedUpdate(DocumentEvent evt) {}
	}

}
