package org.rennerio.dave.ant.j2me.taskdefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.rennerio.dave.ant.j2me.TaskTestCase;
import org.junit.Test;

/**
 * Tests the preverify task with the stand-in preverify tool.
 */
public class PreverifyTest extends TaskTestCase {
    /**
     * Classes at the top and in a package reach verifieddir with the same layout; a second run
     * with nothing newer does not run the tool.
     */
    @Test
    public void testPreverifiesAndSkipsWhenUpToDate() throws IOException {
        // Makes unverified/pkg in one step; the parent is the unverified root.
        File unverified = mTemp.newFolder("unverified", "pkg").getParentFile();
        File verified = mTemp.newFolder("verified");
        byte[] classFile = classFile();
        Files.write(new File(unverified, "A.class").toPath(), classFile);
        Files.write(new File(unverified, "pkg/B.class").toPath(), classFile);
        preverify(unverified, verified).execute();
        assertArrayEquals(classFile, Files.readAllBytes(new File(verified, "A.class").toPath()));
        assertArrayEquals(classFile,
            Files.readAllBytes(new File(verified, "pkg/B.class").toPath()));

        // Nothing is newer now, so "Preverifying classes" must stay at one hit across both runs.
        preverify(unverified, verified).execute();
        assertEquals(1, countInLog("Preverifying classes"));
    }

    /**
     * On Windows the tool is found as bin/win32/preverify.exe under the kjava home.
     */
    @Test
    public void testFindsWindowsExecutable() throws IOException {
        // Two parents up from home/bin/win32 is the kjava home.
        File home = mTemp.newFolder("home", "bin", "win32").getParentFile().getParentFile();
        File exe = new File(home, "bin/win32/preverify.exe");
        Files.copy(new File(J2ME_HOME, "bin/linux/preverify").toPath(), exe.toPath());
        exe.setExecutable(true);
        // The task reads os.name from the project, so this overrides the JVM's value.
        mProject.setProperty("os.name", "Windows 10");
        // The tool must be found under this home, not under j2me.home.
        mProject.setProperty("j2me.kjava.home", home.getPath());
        File unverified = mTemp.newFolder("unverified");
        File verified = mTemp.newFolder("verified");
        Files.write(new File(unverified, "A.class").toPath(), classFile());
        preverify(unverified, verified).execute();
        assertTrue(new File(verified, "A.class").isFile());
    }

    /**
     * Bad folders, an unsupported OS, no j2me home and a failing tool stop the build.
     */
    @Test
    public void testErrors() throws IOException {
        File dir = mTemp.newFolder("dir");
        File file = mTemp.newFile("file");
        assertFails(preverify(null, dir), "unverifieddir attribute must be set");
        assertFails(preverify(file, dir), "unverifieddir \"" + file);
        assertFails(preverify(dir, null), "verifieddir attribute must be set");
        assertFails(preverify(dir, file), "verifieddir \"" + file);
        // A file that is not a class makes the tool exit with an error.
        Files.write(new File(dir, "X.class").toPath(), "not a class".getBytes("UTF-8"));
        // A fresh, valid verifieddir leaves the tool as the only thing that can fail.
        assertFails(preverify(dir, mTemp.newFolder("out")), "Preverify failed");

        // dir passes both folder checks, so the OS check is what fails.
        mProject.setProperty("os.name", "AmigaOS");
        assertFails(preverify(dir, dir), "Preverify not supported under OS: AmigaOS");
        // A new project has neither j2me.home nor the fake os.name, so the missing home is what
        // fails.
        mProject = newProject();
        assertFails(preverify(dir, dir), "not found");
    }

    /**
     * Makes a preverify task.
     *
     * @param inUnverifiedDir unverified folder
     * @param inVerifiedDir verified folder
     * @return task
     */
    private Preverify preverify(File inUnverifiedDir, File inVerifiedDir) {
        Preverify preverify = init(new Preverify());
        preverify.setUnverifieddir(inUnverifiedDir);
        preverify.setVerifieddir(inVerifiedDir);
        return preverify;
    }
}
