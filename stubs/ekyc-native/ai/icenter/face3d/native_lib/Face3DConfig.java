// Stand-in for the vendor's native 3D-face settings: the number of frames a scan keeps.
package ai.icenter.face3d.native_lib;

public class Face3DConfig {
    public final int maxFrames;

    public Face3DConfig(int maxFrames) {
        this.maxFrames = maxFrames;
    }
}
