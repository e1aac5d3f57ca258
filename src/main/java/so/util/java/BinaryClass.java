package so.util.java;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The header of a class file: its version, constant pool, access flags, class and super class.
 */
public class BinaryClass {

	/**
	 * The four bytes every class file starts with.
	 */
	private static final int MAGIC = 0xCAFEBABE;

	private Object[] constants;
	private String className;
	private String superClassName;

	private BinaryClass() {
	}

	/**
	 * Reads a class file up to its super class. The stream is not closed.
	 * @param in the class file
	 * @return the header
	 * @throws IOException when the data is not a well-formed class file
	 */
	public static BinaryClass load(DataInputStream in) throws IOException {
		if (in.readInt() != MAGIC) {
			throw new IOException("Not a class file");
		}
		BinaryClass bc = new BinaryClass();
		in.readUnsignedShort(); // minor version
		in.readUnsignedShort(); // major version
		// The count is one more than the entries: index 0 is unused, so the loop starts at 1.
		int count = in.readUnsignedShort();
		// Class and String entries keep the index of their Utf8 entry; the others are skipped.
		bc.constants = new Object[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1: // Utf8
				// readUTF reads the two-byte length and the modified UTF-8 that class files use.
				bc.constants[i] = in.readUTF();
				break;
			case 7: // Class
			case 8: // String
			case 16: // MethodType
			case 19: // Module
			case 20: // Package
				bc.constants[i] = Integer.valueOf(in.readUnsignedShort());
				break;
			case 15: // MethodHandle
				// A MethodHandle is one byte of kind and a two-byte index.
				in.readUnsignedByte();
				in.readUnsignedShort();
				break;
			case 3: // Integer
			case 4: // Float
			case 9: // Fieldref
			case 10: // Methodref
			case 11: // InterfaceMethodref
			case 12: // NameAndType
			case 17: // Dynamic
			case 18: // InvokeDynamic
				// Each of these entries is four bytes long.
				in.readInt();
				break;
			case 5: // Long
			case 6: // Double
				in.readLong();
				// Long and Double take two pool slots, so the next index is skipped.
				i++;
				break;
			default:
				throw new IOException("Unknown constant pool tag " + tag + " at " + i);
			}
		}
		in.readUnsignedShort(); // access flags
		// this_class and super_class are indexes of Class entries, each naming a Utf8 entry.
		bc.className = bc.getClassConstant(in.readUnsignedShort());
		int superIndex = in.readUnsignedShort();
		// Index 0 means no super class.
		bc.superClassName = superIndex == 0 ? null : bc.getClassConstant(superIndex);
		return bc;
	}

	private String getClassConstant(int index) throws IOException {
		// Both indexes are checked, so a malformed file gives an IOException rather than a cast or
		// bounds error.
		if (index <= 0 || index >= constants.length || !(constants[index] instanceof Integer)) {
			throw new IOException("Bad class index " + index);
		}
		int nameIndex = ((Integer)constants[index]).intValue();
		if (nameIndex <= 0 || nameIndex >= constants.length || !(constants[nameIndex] instanceof String)) {
			throw new IOException("Bad class name index " + nameIndex);
		}
		return ((String)constants[nameIndex]).replace('/', '.');
	}

	/**
	 * @return the class name in dotted form
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the super class name in dotted form, null for java.lang.Object and module-info
	 */
	public String getSuperClassName() {
		return superClassName;
	}
}
