/*
 * Stand-in for the Palm tools' palm.database.MakePalmApp of the J2ME SDK, which cannot be had
 * here. It writes a JAR as the one resource of a Palm resource database (.prc).
 */
package palm.database;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/**
 * Converts a JAR file to a Palm application (PRC file).
 */
public class MakePalmApp {
    private static final int HEADER_SIZE = 78;
    private static final int ENTRY_SIZE = 10;
    // Palm dates count seconds from 1904-01-01, this many seconds before 1970-01-01.
    private static final long PALM_EPOCH_OFFSET = 2082844800L;

    /**
     * Runs the conversion.
     *
     * @param inArgs -version V -bootclasspath P [-v] [-networking] -outfile PRC -JARtoPRC JAR MAINCLASS
     * @throws IOException if the PRC file cannot be written
     */
    public static void main(String[] inArgs) throws IOException {
        boolean verbose = false;
        boolean networking = false;
        String prcFile = null;
        String jarFile = null;
        String mainClass = null;
        for ( int i = 0; i < inArgs.length; i++ ) {
            String arg = inArgs[i];
            if ( arg.equals("-v") ) {
                verbose = true;
            } else if ( arg.equals("-networking") ) {
                networking = true;
            } else if ( arg.equals("-JARtoPRC") ) {
                if ( i + 2 >= inArgs.length ) {
                    fail("-JARtoPRC needs a JAR file and a main class");
                }
                jarFile = inArgs[++i];
                mainClass = inArgs[++i];
            } else if ( arg.equals("-version") || arg.equals("-bootclasspath")
                    || arg.equals("-outfile") ) {
                if ( i + 1 >= inArgs.length ) {
                    fail(arg + " needs a value");
                }
                if ( arg.equals("-outfile") ) {
                    prcFile = inArgs[i + 1];
                }
                i++;
            } else {
                fail("unknown option " + arg);
            }
        }
        if ( prcFile == null || jarFile == null ) {
            fail("usage: MakePalmApp [-version V] [-bootclasspath P] [-v] [-networking]"
                + " -outfile PRC -JARtoPRC JAR MAINCLASS");
        }
        byte[] jar = null;
        try ( ZipFile zip = new ZipFile(jarFile) ) {
            if ( zip.getEntry(mainClass.replace('.', '/') + ".class") == null ) {
                fail("main class " + mainClass + " is not in " + jarFile);
            }
            jar = Files.readAllBytes(new File(jarFile).toPath());
        } catch (IOException e) {
            fail("cannot read " + jarFile + ": " + e.getMessage());
        }

        String name = mainClass.substring(mainClass.lastIndexOf('.') + 1);
        long now = System.currentTimeMillis() / 1000 + PALM_EPOCH_OFFSET;
        try ( DataOutputStream out = new DataOutputStream(new FileOutputStream(prcFile)) ) {
            byte[] nameField = new byte[32];
            byte[] nameBytes = name.getBytes("ISO-8859-1");
            System.arraycopy(nameBytes, 0, nameField, 0, Math.min(nameBytes.length, 31));
            out.write(nameField);
            out.writeShort(0x0001);     // attributes: resource database
            out.writeShort(1);          // version
            out.writeInt((int) now);    // creation date
            out.writeInt((int) now);    // modification date
            out.writeInt(0);            // last backup date
            out.writeInt(0);            // modification number
            out.writeInt(0);            // app info
            out.writeInt(0);            // sort info
            out.writeBytes("appl");     // type
            out.writeInt(0);            // creator
            out.writeInt(0);            // unique id seed
            out.writeInt(0);            // next record list
            out.writeShort(1);          // number of resources
            out.writeBytes("JAR ");     // resource type
            out.writeShort(1);          // resource id
            out.writeInt(HEADER_SIZE + ENTRY_SIZE);
            out.write(jar);
        }
        if ( verbose ) {
            System.out.println("Wrote resource JAR  1: " + jar.length + " bytes");
            System.out.println("Networking " + (networking ? "on" : "off"));
        }
    }

    /**
     * Prints why the conversion stops and exits with status 1.
     *
     * @param inMessage reason
     */
    private static void fail(String inMessage) {
        System.err.println("MakePalmApp: " + inMessage);
        System.exit(1);
    }
}
