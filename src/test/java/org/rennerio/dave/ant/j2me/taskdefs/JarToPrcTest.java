package org.rennerio.dave.ant.j2me.taskdefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.rennerio.dave.ant.j2me.TaskTestCase;
import org.junit.Test;

/**
 * Tests the jartoprc task with the stand-in MakePalmApp.
 */
public class JarToPrcTest extends TaskTestCase {
    /**
     * A JAR becomes a PRC named for the main class, of type appl, holding the JAR; verbose and
     * networking reach the tool; a second run with the JAR no newer forks nothing.
     */
    @Test
    public void testConvertsJarAndSkipsWhenPrcIsCurrent() throws IOException {
        File jar = jar();
        File prc = new File(mTemp.getRoot(), "app.prc");
        JarToPrc jarToPrc = jarToPrc(jar, "app.Main", prc);
        jarToPrc.setVerbose(true);
        jarToPrc.setNetworking(true);
        jarToPrc.execute();

        byte[] bytes = Files.readAllBytes(prc.toPath());
        // The 32-byte name field starts the header and holds the last part of the main class,
        // NUL-terminated.
        assertEquals("Main\0", new String(bytes, 0, 5, "ISO-8859-1"));
        // The type sits at 60: 32 name + 2 attributes + 2 version + 6 four-byte fields.
        assertEquals("appl", new String(bytes, 60, 4, "ISO-8859-1"));
        ByteBuffer header = ByteBuffer.wrap(bytes);
        // The resource count sits at 76: 60 + type, creator, seed and next list of 4 bytes each.
        assertEquals(1, header.getShort(76));
        // The data offset is read at 84 (78-byte header + 4 type + 2 id), and the JAR must run
        // from there to the end.
        assertArrayEquals(Files.readAllBytes(jar.toPath()),
            Arrays.copyOfRange(bytes, header.getInt(84), bytes.length));
        // The tool prints this only with -v, so one hit shows verbose reached it.
        assertEquals(1, countInLog("Wrote resource JAR"));
        // Printed only with both -v and -networking.
        assertEquals(1, countInLog("Networking on"));

        jarToPrc(jar, "app.Main", prc).execute();
        // Only the first run logs this, so the second forked nothing.
        assertEquals(1, countInLog("Building prc"));
    }

    /**
     * A missing attribute or JAR stops the build.
     */
    @Test
    public void testErrors() throws IOException {
        File jar = jar();
        File prc = new File(mTemp.getRoot(), "app.prc");
        assertFails(jarToPrc(null, "app.Main", prc), "jarfile attribute must be set");
        assertFails(jarToPrc(new File(mTemp.getRoot(), "none.jar"), "app.Main", prc),
            "does not exist");
        assertFails(jarToPrc(jar, null, prc), "mainclass attribute must be set");
        assertFails(jarToPrc(jar, "app.Main", null), "prcfile attribute must be set");
    }

    /**
     * Writes app.jar holding app/Main.class.
     *
     * @return JAR file
     * @throws IOException if it cannot be written
     */
    private File jar() throws IOException {
        File jar = mTemp.newFile("app.jar");
        try ( JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)) ) {
            out.putNextEntry(new JarEntry("app/Main.class"));
            out.write(classFile());
        }
        return jar;
    }

    /**
     * Makes a jartoprc task.
     *
     * @param inJarFile JAR file
     * @param inMainClass main class
     * @param inPrcFile PRC file
     * @return task
     */
    private JarToPrc jarToPrc(File inJarFile, String inMainClass, File inPrcFile) {
        JarToPrc jarToPrc = init(new JarToPrc());
        jarToPrc.setJarFile(inJarFile);
        jarToPrc.setMainClass(inMainClass);
        jarToPrc.setPrcFile(inPrcFile);
        return jarToPrc;
    }
}
