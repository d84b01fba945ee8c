// Stand-in for the vendor's native card-check settings.
package ai.icenter.face3d.native_lib;

public class CardConfig {
    public final boolean checkFlip;
    public final int level;

    public CardConfig(boolean checkFlip, int level) {
        this.checkFlip = checkFlip;
        this.level = level;
    }
}
