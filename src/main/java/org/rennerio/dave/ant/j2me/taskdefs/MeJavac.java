package org.rennerio.dave.ant.j2me.taskdefs;

import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.types.Path;
import org.rennerio.dave.ant.j2me.util.KvmHelper;

/**
 * Override <code>Javac</code> in order to automatically set the kjava classes
 * as the bootclasspath.
 */
public class MeJavac extends Javac {
    protected KvmHelper mKvmHelper;

    /**
     * Initializes the task.
     */
    public void init() {
        super.init();
        mKvmHelper = new KvmHelper(getProject());

        // The path is null when no j2me home property is set; javac then keeps its own default
        // bootclasspath.
        Path kjavaClassPath = mKvmHelper.getKjavaClassPath();
        if ( kjavaClassPath != null ) {
            setBootclasspath(kjavaClassPath);
        }
    }
}
