package org.rennerio.dave.ant.j2me.util;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;

/**
 * Provides library access to the KVM paths
 */
public class KvmHelper {
    private Project mProject;

    private String mJ2meHome;
    private String mCldcHome;
    private String mKjavaHome;
    private String mPalmToolsHome;

    private Path mCldcClassPath;
    private Path mKjavaClassPath;
    private Path mPalmToolsClassPath;

    /**
     * Initializes the helper.
     *
     * @param inProject Ant project
     */
    public KvmHelper(Project inProject) {
        mProject = inProject;
        // Each home falls back to the one before it: palmtools to kjava, kjava to cldc, cldc to
        // j2me.home. For example, with only j2me.home=/j2me set, all three homes are /j2me.
        mJ2meHome = mProject.getProperty("j2me.home");
        // These properties are optional and will default to j2me.home if
        // not defined.
        mCldcHome = mProject.getProperty("j2me.cldc.home");
        mKjavaHome = mProject.getProperty("j2me.kjava.home");
        mPalmToolsHome = mProject.getProperty("j2me.palmtools.home");
        if (mCldcHome == null) {
            mCldcHome = mJ2meHome;
        }
        if (mKjavaHome == null) {
            mKjavaHome = mCldcHome;
        }
        if (mPalmToolsHome == null) {
            mPalmToolsHome = mKjavaHome;
        }
        // When no home resolves, all three paths stay null and the getters return null.
        if ( mCldcHome != null ) {
            // Locate CLDC class files
            mCldcClassPath = new Path(mProject);
            // Each path adds to the previous one: the kjava path holds the CLDC classes plus the
            // kjava classes, and the palm tools path holds both plus the palm classes. setLocation
            // appends, so the order of these blocks sets the path order.
            mKjavaClassPath = new Path(mProject);
            mPalmToolsClassPath = new Path(mProject);

            StringBuffer buffer = new StringBuffer(mCldcHome);
            buffer.append(File.separator);
            buffer.append("bin").append(File.separator);
            buffer.append("common").append(File.separator);
            buffer.append("api").append(File.separator);
            buffer.append("classes");
            // For example, with /j2me this is /j2me/bin/common/api/classes.
            File cldcClassLocation = new File(buffer.toString());
            mCldcClassPath.setLocation(cldcClassLocation);
            mKjavaClassPath.setLocation(cldcClassLocation);
            mPalmToolsClassPath.setLocation(cldcClassLocation);

            // Locate kVM class files
            buffer = new StringBuffer(mKjavaHome);
            buffer.append(File.separator);
            buffer.append("bin").append(File.separator);
            buffer.append("kjava").append(File.separator);
            buffer.append("api").append(File.separator);
            buffer.append("classes");
            File kjavaClassLocation = new File(buffer.toString());
            mKjavaClassPath.setLocation(kjavaClassLocation);
            mPalmToolsClassPath.setLocation(kjavaClassLocation);

            // Locate Palm Tools classes
            buffer = new StringBuffer(mPalmToolsHome);
            buffer.append(File.separator);
            buffer.append("bin").append(File.separator);
            buffer.append("kjava").append(File.separator);
            buffer.append("tools").append(File.separator);
            buffer.append("palm").append(File.separator);
            buffer.append("classes");
            File palmToolsClassLocation = new File(buffer.toString());
            // For example, with /j2me this is /j2me/bin/kjava/tools/palm/classes.
            mPalmToolsClassPath.setLocation(palmToolsClassLocation);
        }
    }

    /**
     * Returns the J2ME_HOME path.
     *
     * @return path
     */
    public String getJ2meHome() {
        return mJ2meHome;
    }

    /**
     * Returns the path to the CLDC_HOME directory.
     *
     * @return path
     */
    public String getCldcHome() {
        return mCldcHome;
    }

    /**
     * Returns the path to the KJAVA_HOME directory.
     *
     * @return path
     */
    public String getKjavaHome() {
        return mKjavaHome;
    }

    /**
     * Returns the path to the PALMTOOLS_HOME directory.
     *
     * @return path
     */
    public String getPlamToolsHome() {
        return mPalmToolsHome;
    }

    /**
     * Returns the bootclasspath for CLDC.
     *
     * @return class path
     */
    public Path getCldcClassPath() {
        return mCldcClassPath;
    }

    /**
     * Returns the bootclasspath for kjava.
     *
     * @return class path
     */
    public Path getKjavaClassPath() {
        return mKjavaClassPath;
    }

    /**
     * Returns the palm tools class path.
     *
     * @return class path
     */
    public Path getPalmToolsClassPath() {
        return mPalmToolsClassPath;
    }
}
