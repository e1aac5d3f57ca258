package so.swing.devedit;

import javax.swing.text.Document;
import javax.swing.text.Segment;

/**
 * Splits document lines into atoms, runs of text of one atom type. A subclass does the splitting
 * in markAtomsImpl; this class keeps the atom list of the line being marked and the state each
 * line passes on to the next one, such as an open comment.
 */
public abstract class AtomFactory {

	/**
	 * A run of text of one AtomTypeConstants type, linked to the next atom of the same line.
	 */
	public static class Atom {
		public int length;
		public byte id;
		public Atom next;

		public Atom(int length, byte id) {
			this.length = length;
			this.id = id;
		}
	}

	/**
	 * The state each line hands on to the next, one entry per document line.
	 */
	protected byte[] lineStates = new byte[0];

	protected Atom firstAtom;
	protected Atom lastAtom;

	/**
	 * Splits one line into atoms with addAtom.
	 *
	 * @param token the state carried in from the previous line
	 * @param line the text of the line, without its newline
	 * @param lineIndex the index of the line in the document
	 * @param doc the document the line belongs to
	 * @return the state for the next line
	 */
	public abstract byte markAtomsImpl(byte token, Segment line, int lineIndex, Document doc);

	/**
	 * Marks the atoms of one line, starting from the state the previous line left, and stores the
	 * state this line leaves for the next.
	 *
	 * @return the first atom of the line, or null for a line without atoms
	 */
	public Atom markAtoms(Segment line, int lineIndex, Document doc) {
		// Cleared so atoms of the line marked before do not carry over.
		firstAtom = null;
		lastAtom = null;
		// The first line starts from NULL and every other line from the state stored for the line
		// above, so after an edit lines must be marked top to bottom for states to follow.
		byte token = lineIndex == 0 ? AtomTypeConstants.NULL : lineStates[lineIndex - 1];
		lineStates[lineIndex] = markAtomsImpl(token, line, lineIndex, doc);
		return firstAtom;
	}

	/**
	 * Appends an atom to the line being marked; a zero length adds nothing.
	 *
	 * @param length the number of characters of the atom
	 * @param id the AtomTypeConstants type of the atom
	 */
	protected void addAtom(int length, byte id) {
		if(length == 0)
			return;
		Atom atom = new Atom(length, id);
		// firstAtom null means lastAtom is null too, as both are cleared together.
		if(firstAtom == null)
			firstAtom = atom;
		else
			lastAtom.next = atom;
		lastAtom = atom;
	}

	/**
	 * Makes room for lines inserted into the document; the new lines start with no state.
	 *
	 * @param index the index of the first inserted line
	 * @param lines the number of lines inserted
	 */
	public void insertLines(int index, int lines) {
		// Zero or negative counts leave the states as they are.
		if(lines <= 0)
			return;
		byte[] states = new byte[lineStates.length + lines];
		// Example: 5 states, 2 lines inserted at index 1: state 0 stays, old 1..4 move to 3..6,
		// and new entries 1 and 2 are 0.
		System.arraycopy(lineStates, 0, states, 0, index);
		System.arraycopy(lineStates, index, states, index + lines, lineStates.length - index);
		lineStates = states;
	}

	/**
	 * Drops the states of lines removed from the document.
	 *
	 * @param index the index of the first removed line
	 * @param lines the number of lines removed
	 */
	public void deleteLines(int index, int lines) {
		if(lines <= 0)
			return;
		// index + lines must not pass the array's length, or arraycopy throws. Example: 5 states,
		// 2 removed at index 1: state 0 stays, old 3 and 4 move to 1 and 2.
		byte[] states = new byte[lineStates.length - lines];
		System.arraycopy(lineStates, 0, states, 0, index);
		System.arraycopy(lineStates, index + lines, states, index, states.length - index);
		lineStates = states;
	}
}
