package org.rennerio.dave.ant.j2me.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.tools.ant.Project;
import org.rennerio.dave.ant.j2me.TaskTestCase;
import org.junit.Test;

/**
 * Tests the homes and class paths that KvmHelper makes from the j2me.* properties.
 */
public class KvmHelperTest extends TaskTestCase {
    /**
     * Folders each home gets under it for its class path.
     */
    private static final String CLDC = "/bin/common/api/classes";
    private static final String KJAVA = "/bin/kjava/api/classes";
    private static final String PALM = "/bin/kjava/tools/palm/classes";

    /**
     * With only j2me.home, all homes are it and each path adds to the one before.
     */
    @Test
    public void testOnlyJ2meHome() {
        // A fresh project, so setUp's j2me.home does not apply.
        Project project = newProject();
        project.setProperty("j2me.home", "/j2me");
        KvmHelper helper = new KvmHelper(project);
        assertEquals("/j2me", helper.getCldcHome());
        assertEquals("/j2me", helper.getKjavaHome());
        assertEquals("/j2me", helper.getPlamToolsHome());
        assertArrayEquals(new String[] {"/j2me" + CLDC}, helper.getCldcClassPath().list());
        assertArrayEquals(new String[] {"/j2me" + CLDC, "/j2me" + KJAVA},
            helper.getKjavaClassPath().list());
        assertArrayEquals(new String[] {"/j2me" + CLDC, "/j2me" + KJAVA, "/j2me" + PALM},
            helper.getPalmToolsClassPath().list());
    }

    /**
     * Each home set takes its folder from it; with none set, the paths are null.
     */
    @Test
    public void testOwnHomesAndNone() {
        Project project = newProject();
        project.setProperty("j2me.home", "/j2me");
        project.setProperty("j2me.cldc.home", "/cldc");
        project.setProperty("j2me.kjava.home", "/kjava");
        project.setProperty("j2me.palmtools.home", "/palm");
        // Each part comes from its own home; a later home does not replace an earlier part.
        assertArrayEquals(new String[] {"/cldc" + CLDC, "/kjava" + KJAVA, "/palm" + PALM},
            new KvmHelper(project).getPalmToolsClassPath().list());

        // With no j2me.* property, each path is null, not empty.
        KvmHelper helper = new KvmHelper(newProject());
        assertNull(helper.getCldcClassPath());
        assertNull(helper.getKjavaClassPath());
        assertNull(helper.getPalmToolsClassPath());
    }
}
