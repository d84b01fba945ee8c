// Stand-in for the vendor's native 3D-face scanner, which can't be had here. get3DScan returns a
// plain text scan built from what it is given: the scan settings and the user's action log.
package ai.icenter.face3d.native_lib;

import android.content.Context;

public class Face3DWrapper {
    static Face3DConfig instance;

    public static void createInstance(Context context, Face3DConfig config) {
        instance = config;
    }

    public static String get3DScan(StringBuilder actionLog) {
        String log = actionLog == null ? "" : actionLog.toString();
        int events = log.isEmpty() ? 0 : log.split("\n").length;
        return "face3d-scan\nmax_frames=" + (instance == null ? 0 : instance.maxFrames)
                + "\nevents=" + events + "\n" + log;
    }

    public static void deleteInstance() {
        instance = null;
    }
}
