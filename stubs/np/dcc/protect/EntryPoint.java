/*
 * Stand-in for the native protector runtime (np.dcc.protect.EntryPoint). The real one loads a
 * native library that registers the bodies of the classes it protects; here those bodies are
 * written in Java, so there is nothing to load. stub(int) is a no-op.
 */
package np.dcc.protect;

public final class EntryPoint {
    private EntryPoint() {
    }

    /** Does nothing: no native library is loaded. */
    public static void stub(int classIndex) {
    }
}
