/*
 * Gives each field its own power-of-two bit so a set of fields packs into one int, and fromMask
 * unpacks a mask into a list in declaration order.
 */
package vn.wellaren.paybillsdk.data.type;

import java.util.ArrayList;
import java.util.List;

public enum OfflineField {
    OFFLINE_FULL_NAME(1),
    OFFLINE_PHONE_NUMBER(2),
    OFFLINE_ADDRESS(4),
    OFFLINE_PERIOD(8),
    OFFLINE_MONEY(16),
    OFFLINE_CHECKBOX(32),
    OFFLINE_ID_CARD(64);

    private final int flag;

    OfflineField(int flag) {
        this.flag = flag;
    }

    public static List<OfflineField> fromMask(int mask) {
        List<OfflineField> result = new ArrayList<>();
        for (OfflineField value : OfflineField.values()) {
            // A field is kept only when its bit is set. For example, mask 5 yields
            // OFFLINE_FULL_NAME (1) and OFFLINE_ADDRESS (4), and mask 0 yields an empty list.
            if ((value.flag & mask) == value.flag) {
                result.add(value);
            }
        }
        return result;
    }
}
