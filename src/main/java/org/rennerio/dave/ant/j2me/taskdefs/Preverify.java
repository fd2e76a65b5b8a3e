package org.rennerio.dave.ant.j2me.taskdefs;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.util.IdentityMapper;
import org.apache.tools.ant.util.SourceFileScanner;
import org.rennerio.dave.ant.j2me.util.KvmHelper;

/**
 * Invokes the native preverify program
 * for classes which previous tasks have placed in the unverified directory.
 * The verified classes will be placed in the verified directory, retaining the
 * directory structure from the unverified directory.
 */
public class Preverify extends Task {
    private KvmHelper mKvmHelper;
    private File mPreverifyExecutable;
    private File mUnverifiedDir;
    private File mVerifiedDir;
    private boolean mOsNotSupported;

    /**
     * Initializes the task
     */
    public void init() {
        super.init();
        mOsNotSupported = false;
        mKvmHelper = new KvmHelper(project);
        final String OS_PATH = getOsPath();
        mPreverifyExecutable = null;
        String kjavaHome = mKvmHelper.getKjavaHome();

        // An unsupported OS is recorded rather than thrown, so the build fails only if the task
        // actually runs. That error is reported before a missing executable.
        if ( OS_PATH == null ) {
            mOsNotSupported = true;
            return;
        }
        // A missing kjava home leaves the executable null, which execute reports as not found.
        if ( kjavaHome == null ) {
            return;
        }
        StringBuffer buffer = new StringBuffer(kjavaHome);
        buffer.append(File.separator);
        buffer.append("bin").append(File.separator);
        buffer.append(OS_PATH).append(File.separator);
        // For example, kjava home /opt/j2me on Linux gives /opt/j2me/bin/linux/preverify. On
        // Windows the file name ends in .exe.
        buffer.append("preverify");
        if ( OS_PATH.equals("win32") ) {
            buffer.append(".exe");
        }
        mPreverifyExecutable = new File(buffer.toString());
        // Only a regular file counts; anything else is treated the same as having no home set.
        if ( !mPreverifyExecutable.isFile() ) {
            mPreverifyExecutable = null;
        }
    }

    /**
     * Returns the OS name of the Preverify executables.
     *
     * @return OS string
     */
    private String getOsPath() {
        String osPath = null;
        // This is a lowercase substring match, so "Windows XP" gives win32. Any OS name without
        // linux, windows or solaris yields null.
        String osName = project.getProperty("os.name").toLowerCase();
        if ( osName.indexOf("linux") >= 0 ) {
            osPath =  "linux";
        } else if ( osName.indexOf("windows") >= 0 ) {
            osPath = "win32";
        } else if ( osName.indexOf("solaris") >= 0 ) {
            osPath = "solaris";
        }

        return osPath;
    }

    /**
     * Sets the unverified directory from which preverification will take
     * place.
     *
     * @param inDir directory name
     */
    public void setUnverifieddir(File inDir) {
        mUnverifiedDir = inDir;
    }

    /**
     * Sets the verification directory into which preverified files will
     * be written.
     *
     * @param inDir directory name
     */
    public void setVerifieddir(File inDir) {
        mVerifiedDir = inDir;
    }

    /**
     * Runs the task.
     *
     * @throws BuildException if an error occurs
     */
    public void execute() throws BuildException {
        if ( mOsNotSupported ) {
            throw new BuildException(
                "Preverify not supported under OS: " + project.getProperty("os.name"),
                location);
        }
        if ( mPreverifyExecutable == null ) {
            throw new BuildException("Preverify exectable not found", location);
        }
        if ( mUnverifiedDir == null ) {
            throw new BuildException("unverifieddir attribute must be set", location);
        }
        if ( !mUnverifiedDir.isDirectory() ) {
            throw new BuildException(
                "unverifieddir \"" + mUnverifiedDir + "\" does not exist or " +
                "is not a directory", location);
        }
        if ( mVerifiedDir == null ) {
            throw new BuildException("verifieddir attribute must be set", location);
        }
        if ( !mVerifiedDir.isDirectory() ) {
            throw new BuildException(
                "verifieddir \"" + mVerifiedDir + "\" does not exist or " +
                "is not a directory", location);
        }
        // Preverify processes the whole unverified directory in one run, so it runs only when at
        // least one class is stale.
        if ( areAllFilesUpToDate() ) {
            return;
        }
        try {
            Commandline commandline = new Commandline();
            commandline.setExecutable(mPreverifyExecutable.getPath());
            commandline.createArgument().setValue("-classpath");
            commandline.createArgument().setPath(mKvmHelper.getKjavaClassPath());
            commandline.createArgument().setValue("-d");
            commandline.createArgument().setFile(mVerifiedDir);
            // The unverified directory is the last argument; every class under it is preverified,
            // not just the stale ones.
            commandline.createArgument().setFile(mUnverifiedDir);

            log("Preverifying classes to " + mVerifiedDir);
            log("Executing: " + commandline, Project.MSG_VERBOSE);

            Execute execute = new Execute();
            execute.setCommandline(commandline.getCommandline());
            execute.execute();
            // A non-zero exit fails the build; the tool's own output is expected to explain why.
            if ( execute.getExitValue() != 0 ) {
                throw new BuildException("Preverify failed, messages should have been provided");
            }
        } catch (IOException e) {
            // The IOException comes from launching the process and is rethrown with the task
            // location.
            throw new BuildException(e, location);
        }
    }

    /**
     * Determine whether or not all the files are up to date.  Preverify runs on the
     * entire directory contents, not just one file at a time, so it is run once on
     * all files whenever any one file is out of date.
     *
     * @return True if all files are up to date
     */
    private boolean areAllFilesUpToDate() {
        SourceFileScanner scanner = new SourceFileScanner(this);
        String[] files =
                scanner.restrict(getUnverifiedFiles(),
                                 mUnverifiedDir,
                                 mVerifiedDir,
                                 new IdentityMapper());
        log(files.length + " file(s) to verify", Project.MSG_VERBOSE);
        if (files.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns a list of all the class files in the unverified directory.
     *
     * @return array of file names
     */
    private String[] getUnverifiedFiles() {
        DirectoryScanner scanner = new DirectoryScanner();
        // ** also matches zero directories, so class files directly in the unverified directory
        // are included.
        scanner.setIncludes(new String[] {
            "**" + File.separator + "*.class"
        });
        scanner.setBasedir(mUnverifiedDir);
        scanner.scan();
        return scanner.getIncludedFiles();
    }
}
