/*
 * Compiles a small source file at runtime with the system Java compiler. It then checks that
 * BinaryClass.load reads the class and superclass names in dotted form. The JDK's own Object class
 * gives a null superclass. A second test checks that bytes which are not a class file make load
 * throw IOException.
 */
package so.util.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

public class BinaryClassTest {

	@Test
	public void readsClassAndSuperClassOfACompiledClass() throws Exception {
		File dir = Files.createTempDirectory("bc").toFile();
		File src = new File(dir, "p/Sub.java");
		src.getParentFile().mkdirs();
		FileWriter w = new FileWriter(src);
		// long and double constants take two pool slots; the lambda and the concatenation need
		// MethodHandle, MethodType and InvokeDynamic entries
		w.write("package p; public class Sub extends java.util.ArrayList<String> {"
				+ " long l = 1234567890123L; double d = 3.25; float f = 1.5f; int i = 100000;"
				+ " Runnable r = () -> System.out.println(\"x\" + l + d); }");
		w.close();
		// A result of 0 means compilation succeeded. getSystemJavaCompiler needs a JDK and returns
		// null without one.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
		DataInputStream in = new DataInputStream(Files.newInputStream(new File(dir, "p/Sub.class").toPath()));
		BinaryClass bc = BinaryClass.load(in);
		assertEquals("p.Sub", bc.getClassName());
		// The generic argument is absent because a class file stores only the erased superclass
		// name.
		assertEquals("java.util.ArrayList", bc.getSuperClassName());
		in.close();

		in = new DataInputStream(Object.class.getResourceAsStream("Object.class"));
		bc = BinaryClass.load(in);
		assertEquals("java.lang.Object", bc.getClassName());
		assertNull(bc.getSuperClassName());
	}

	@Test(expected = IOException.class)
	public void refusesDataThatIsNoClassFile() throws Exception {
		// Six arbitrary bytes, not a class file.
		BinaryClass.load(new DataInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5, 6})));
	}
}
