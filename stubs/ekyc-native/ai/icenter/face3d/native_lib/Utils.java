// Stand-in for the vendor's native library helpers: just the message codes the screens use.
package ai.icenter.face3d.native_lib;

public class Utils {
    public enum MESSAGE {
        NO_CARD, CARD_FLIPPING_DONE, CARD_BLUR, CARD_NEAR, CARD_FAR, CARD_TILT,
        CARD_LEFT, CARD_TOP, CARD_RIGHT, CARD_BOTTOM, TIME_EXCEED,
        NO_FACE, FACE_FAR, FACE_NEAR
    }
}
