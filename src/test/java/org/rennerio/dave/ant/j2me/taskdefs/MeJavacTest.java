package org.rennerio.dave.ant.j2me.taskdefs;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.tools.ant.types.Path;
import org.rennerio.dave.ant.j2me.TaskTestCase;
import org.junit.Test;

/**
 * Tests that mejavac compiles against the CLDC classes.
 */
public class MeJavacTest extends TaskTestCase {
    /**
     * A CLDC-only source compiles into destdir.
     */
    @Test
    public void testCompilesCldcSource() throws IOException {
        File dest = mTemp.newFolder("classes");
        // Object and StringBuffer are CLDC classes, so this compiles against the CLDC
        // bootclasspath.
        javac(dest, "public class Hello { Object mText = new StringBuffer(\"a\").toString(); }")
            .execute();
        assertTrue(new File(dest, "Hello.class").isFile());
    }

    /**
     * A class outside CLDC is not found, so the bootclasspath is the CLDC one.
     */
    @Test
    public void testClassOutsideCldcFails() throws IOException {
        // java.util.ArrayList is not among the CLDC classes, so compiling fails.
        assertFails(javac(mTemp.newFolder("classes"),
            "public class Hello { Object mList = new java.util.ArrayList(); }"), "Compile failed");
    }

    /**
     * Makes a mejavac task for one source.
     *
     * @param inDest destination folder
     * @param inSource source of class Hello
     * @return task
     * @throws IOException if the source cannot be written
     */
    private MeJavac javac(File inDest, String inSource) throws IOException {
        // TemporaryFolder refuses a second "src", so each test may call this only once.
        File src = mTemp.newFolder("src");
        Files.write(new File(src, "Hello.java").toPath(), inSource.getBytes("UTF-8"));
        MeJavac javac = init(new MeJavac());
        javac.setSrcdir(new Path(mProject, src.getPath()));
        javac.setDestdir(inDest);
        javac.setSource("8");
        javac.setTarget("8");
        // Keeps Ant's own classes off the compile class path.
        javac.setIncludeantruntime(false);
        return javac;
    }
}
