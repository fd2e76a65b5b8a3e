package org.rennerio.dave.ant.j2me;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Sets up an Ant project for the task tests as Ant does, with j2me.home at the stand-in J2ME
 * home that the build lays out in target/j2me.
 */
public abstract class TaskTestCase {
    /**
     * Resolved once, against the folder the tests start in, so every task sees the same absolute
     * home.
     */
    protected static final File J2ME_HOME = new File("target/j2me").getAbsoluteFile();

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    protected Project mProject;
    protected ByteArrayOutputStream mLog = new ByteArrayOutputStream();

    /**
     * Makes the project, logging to mLog, with j2me.home set.
     */
    @Before
    public void setUp() {
        mProject = newProject();
        mProject.setProperty("j2me.home", J2ME_HOME.getPath());
        DefaultLogger logger = new DefaultLogger();
        // Autoflush pushes each logged line into mLog before a test reads it.
        logger.setOutputPrintStream(new PrintStream(mLog, true));
        // Verbose and debug messages are dropped, so countInLog sees only info and above.
        logger.setMessageOutputLevel(Project.MSG_INFO);
        mProject.addBuildListener(logger);
    }

    /**
     * Returns a new initialised project without any j2me.* property.
     *
     * @return project
     */
    protected static Project newProject() {
        Project project = new Project();
        project.init();
        return project;
    }

    /**
     * Joins a task to the project and initialises it, as Ant does before setting attributes.
     *
     * @param inTask task
     * @return the task
     */
    protected <T extends Task> T init(T inTask) {
        inTask.setProject(mProject);
        inTask.init();
        return inTask;
    }

    /**
     * Returns a real class file: the CLDC java.lang.Object of the stand-in home.
     *
     * @return class file bytes
     * @throws IOException if it cannot be read
     */
    protected static byte[] classFile() throws IOException {
        return Files.readAllBytes(
            new File(J2ME_HOME, "bin/common/api/classes/java/lang/Object.class").toPath());
    }

    /**
     * Returns how often a text stands in the log.
     *
     * @param inText text
     * @return count
     */
    protected int countInLog(String inText) {
        // The -1 limit keeps trailing empty parts, so a text at the very end still counts: "a,b,"
        // split on "," gives 3 parts, so 2 hits. inText is a regex, so special characters must be
        // quoted.
        return mLog.toString().split(inText, -1).length - 1;
    }

    /**
     * Asserts that running a task fails with a message that holds a text.
     *
     * @param inTask task
     * @param inText text
     */
    protected static void assertFails(Task inTask, String inText) {
        // The message doubles as the assertion text, so a failed check shows what was thrown.
        String message = assertThrows(BuildException.class, inTask::execute).getMessage();
        assertTrue(message, message.contains(inText));
    }
}
