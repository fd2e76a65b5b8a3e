/*
 * Ant task that converts a JAR into a PRC by running palm.database.MakePalmApp in a forked JVM.
 * init builds a KvmHelper from the project's j2me properties, and the setters store the task
 * attributes. execute checks those attributes and returns early when the PRC is up to date.
 * Otherwise it fills in the inherited Java task's classpath, class name and arguments, then hands
 * off to Java.execute.
 */
package org.rennerio.dave.ant.j2me.taskdefs;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.util.GlobPatternMapper;
import org.apache.tools.ant.util.SourceFileScanner;
import org.rennerio.dave.ant.j2me.util.KvmHelper;

/**
 * Converts a JAR file to a PRC file
 */
public class JarToPrc extends Java {
    /**
     * Created in init, which reads the j2me.* properties once, so properties defined after init
     * are not seen; execute depends on init having run.
     */
    private KvmHelper mKvmHelper;
    private File mJarFile;
    private String mMainClass;
    private File mPrcFile;
    private boolean mVerbose;
    private boolean mNetworking;

    /**
     * Initializes the task.
     */
    public void init() {
        super.init();
        mKvmHelper = new KvmHelper(getProject());
    }

    /**
     * Sets the file attribute.
     *
     * @param inJarFile JAR file name
     */
    public void setJarFile(File inJarFile) {
        mJarFile = inJarFile;
    }

    /**
     * Set main class. The class contains the
     * main method.
     *
     * @param inMainClass main class name
     */
    public void setMainClass(String inMainClass) {
        mMainClass = inMainClass;
    }

    /**
     * Set the PRC file name.
     *
     * @param inPrcFile PRC file name
     */
    public void setPrcFile(File inPrcFile) {
        mPrcFile = inPrcFile;
    }

    /**
     * Enables verbose output.
     *
     * @param inValue verbose flag
     */
    public void setVerbose(boolean inValue) {
        mVerbose = inValue;
    }

    /**
     * Enables networking code in KVM
     *
     * @param inValue networking flag
     */
    public void setNetworking(boolean inValue) {
        mNetworking = inValue;
    }

    /**
     * Performs the task execution.
     *
     * @throws org.apache.tools.ant.BuildException if an error occurs
     */
    public void execute() throws BuildException {
        if ( mJarFile == null ) {
            throw new BuildException("jarfile attribute must be set", location);
        }
        if ( !mJarFile.isFile() ) {
            throw new BuildException("jarfile \"" + mJarFile + "\" does not exist or " +
                "is not a file", location);
        }
        if ( mMainClass == null ) {
            throw new BuildException("mainclass attribute must be set", location);
        }
        if ( mPrcFile == null ) {
            throw new BuildException("prcfile attribute must be set", location);
        }
        // Skipping here happens before j2me.home is checked, so an up-to-date PRC builds even
        // without that property.
        if ( isPrcFileUpToDate() ) {
            return;
        }

        log("Building prc: " + mPrcFile.getAbsolutePath());

        // The helper's paths are all null exactly when no CLDC home resolves from j2me.cldc.home
        // or j2me.home.
        if ( mKvmHelper.getPalmToolsClassPath() == null ) {
            throw new BuildException("j2me.home property must be set", location);
        }
        // The argument order is options, then -outfile, then -JARtoPRC followed by the JAR and
        // main class, for example -version 1.0 -bootclasspath cldc -outfile out/app.prc -JARtoPRC
        // app.jar Main.
        setClasspath(mKvmHelper.getPalmToolsClassPath());
        setClassname("palm.database.MakePalmApp");
        createArg().setValue("-version");
        createArg().setValue("1.0");
        createArg().setValue("-bootclasspath");
        createArg().setPath(mKvmHelper.getCldcClassPath());
        if ( mVerbose ) {
            createArg().setValue("-v");
        }
        if ( mNetworking ) {
            createArg().setValue("-networking");
        }
        createArg().setValue("-outfile");
        createArg().setFile(mPrcFile);
        createArg().setValue("-JARtoPRC");
        createArg().setFile(mJarFile);
        createArg().setValue(mMainClass);
        // Forking gives MakePalmApp its own JVM built from the Palm tools classpath instead of
        // Ant's classpath.
        setFork(true);

        super.execute();
    }

    private boolean isPrcFileUpToDate() {
        SourceFileScanner scanner = new SourceFileScanner(this);
        // restrict keeps each source name whose mapped target is missing or older. The mapper
        // renames only the JAR's base name, so jarfile lib/app.jar with prcfile out/game.prc
        // compares against out/app.prc.
        String[] files =
                scanner.restrict(new String[] {mJarFile.getName()},
                                 mJarFile.getParentFile(),
                                 mPrcFile.getParentFile(),
                                 new GlobPatternMapper() {{
                                     setFrom("*.jar");
                                     setTo("*.prc");
                                 }});
        log(files.length + " file(s) to build", Project.MSG_VERBOSE);
        // An empty result means the mapped PRC is newer than the JAR.
        if (files.length == 0) {
            return true;
        }
        return false;
    }
}
