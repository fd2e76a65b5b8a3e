/**
 * A CLDC-only program for the example build.
 */
public class Hello {
    /**
     * Prints a greeting.
     *
     * @param inArgs not used
     */
    public static void main(String[] inArgs) {
        StringBuffer buffer = new StringBuffer("Hello from ");
        // Appends "null" if the platform property is not set.
        buffer.append(System.getProperty("microedition.platform"));
        System.out.println(buffer.toString());
    }
}
