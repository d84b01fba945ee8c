// Stand-in for the vendor's native library loader, which can't be had here: there is no .so to
// load, so load() only records that the screens asked for it.
package ai.icenter.face3d.native_lib;

public class NativeLoader {
    public static boolean loaded = false;

    public static void load() {
        loaded = true;
    }
}
