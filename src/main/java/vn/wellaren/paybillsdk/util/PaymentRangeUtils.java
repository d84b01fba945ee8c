/*
 * Parses "from-to" payment range strings and narrows them to payment settings. mergeSettings folds
 * a setting and its whole parent chain into one setting with the narrowest limits. computeBounds
 * clamps a range to that merged minimum and maximum, and formatRange renders the clamped pair as
 * currency text. Parse failures in parseRange and computeBounds return a (0, 0) pair rather than
 * throwing.
 */
package vn.wellaren.paybillsdk.util;

import android.util.Pair;

import vn.wellaren.paybillsdk.data.model.PaymentSetting;

public final class PaymentRangeUtils {

    public static Pair<Integer, Integer> parseRange(String range) {
        try {
            // Splitting "100000-500000" on '-' gives (100000, 500000), and parts after the second
            // are ignored. A null or single-part string, a non-integer part, or a negative bound
            // (whose minus sign adds an empty part) ends in the catch and returns (0, 0).
            String[] bounds = range.split("-");
            final int from = Integer.parseInt(bounds[0]);
            final int to = Integer.parseInt(bounds[1]);
            return Pair.create(from, to);
        } catch (Exception ex) {
            return Pair.create(0, 0);
        }
    }

    public static String formatRange(String range, PaymentSetting setting) {
        try {
            // computeBounds already returns (0.0, 0.0) for bad input, so such a range prints as
            // two zero amounts; this catch returns the raw string for anything else that throws
            // here.
            Pair<Double, Double> bounds = computeBounds(range, setting);
            return CurrencyUtils.format(bounds.first) + " - " + CurrencyUtils.format(bounds.second);
        } catch (Exception ex) {
            Ln.w(ex);
            return range;
        }
    }

    /**
     * Merges a PaymentSetting with its chain of parent settings
     *
     * @param setting current
     * @return merged settings (with its parent)
     */
    public static PaymentSetting mergeSettings(PaymentSetting setting) {
        // Recursion ends at a setting with no parent, and a null setting comes back as null.
        if (setting == null || setting.getPaymentSettingParent() == null) {
            return setting;
        }
        PaymentSetting parent = setting.getPaymentSettingParent();
        // The merged object carries only method support, both payment limits and both ban lists,
        // plus the grandparent link set below.
        PaymentSetting mergeSetting = new PaymentSetting();
        Integer methodSupport = null;
        if (parent.getMethodSupport() == null) {
            methodSupport = setting.getMethodSupport();
        } else if (setting.getMethodSupport() == null) {
            methodSupport = parent.getMethodSupport();
        } else {
            // When both sides are set, a method must be enabled in both bit masks; for example,
            // 0b0110 & 0b0011 = 0b0010.
            methodSupport = parent.getMethodSupport() & setting.getMethodSupport();
        }
        mergeSetting.setMethodSupport(methodSupport);

        Double max = null;
        if (parent.getMaxBankPayment() == null) {
            max = setting.getMaxBankPayment();
        } else if (setting.getMaxBankPayment() == null) {
            max = parent.getMaxBankPayment();
        } else {
            // For each limit, a null side defers to the other; when both exist the tighter value
            // wins, so a parent maximum of 5000000 and a child maximum of 2000000 give 2000000.
            max = Math.min(parent.getMaxBankPayment(), setting.getMaxBankPayment());
        }
        mergeSetting.setMaxBankPayment(max);

        Double min = null;
        if (parent.getMinBankPayment() == null) {
            min = setting.getMinBankPayment();
        } else if (setting.getMinBankPayment() == null) {
            min = parent.getMinBankPayment();
        } else {
            // The minimum takes the larger of the two values, so the range can only narrow.
            min = Math.max(parent.getMinBankPayment(), setting.getMinBankPayment());
        }
        mergeSetting.setMinBankPayment(min);

        // A blank parent list (null or whitespace) takes the child's list as is, and a null or
        // empty child list takes the parent's.
        if (!StringUtils.notEmpty(parent.getBanSupportedCard())) {
            mergeSetting.setBanSupportedCard(setting.getBanSupportedCard());
        } else if (setting.getBanSupportedCard() == null || setting.getBanSupportedCard().isEmpty()) {
            mergeSetting.setBanSupportedCard(parent.getBanSupportedCard());
        } else {
            // "DEFAULT" on either side overrides any explicit list; otherwise the two lists are
            // concatenated with '|', so "A" and "B" give "A|B".
            if (parent.getBanSupportedCard().equals("DEFAULT") || setting.getBanSupportedCard().equals("DEFAULT")) {
                mergeSetting.setBanSupportedCard("DEFAULT");
            } else {
                mergeSetting.setBanSupportedCard(
                        StringUtils.join("|", parent.getBanSupportedCard(), setting.getBanSupportedCard()));
            }
        }

        if (!StringUtils.notEmpty(parent.getBanSupportedAccount())) {
            mergeSetting.setBanSupportedAccount(setting.getBanSupportedAccount());
        } else if (setting.getBanSupportedAccount() == null || setting.getBanSupportedAccount().isEmpty()) {
            mergeSetting.setBanSupportedAccount(parent.getBanSupportedAccount());
        } else {
            if (parent.getBanSupportedAccount().equals("DEFAULT") || setting.getBanSupportedAccount().equals("DEFAULT")) {
                mergeSetting.setBanSupportedAccount("DEFAULT");
            } else {
                mergeSetting.setBanSupportedAccount(
                        StringUtils.join("|", parent.getBanSupportedAccount(), setting.getBanSupportedAccount()));
            }
        }

        // Linking to the grandparent and recursing applies the same rules one level up, until the
        // chain ends.
        mergeSetting.setPaymentSettingParent(parent.getPaymentSettingParent());
        return mergeSettings(mergeSetting);
    }

    /**
     * Compute a Pair with two value as MinPayment and MaxPayment
     *
     * @param range   payment range
     * @param setting payment setting whose limits bound the range
     * @return modified range
     */
    public static Pair<Double, Double> computeBounds(String range, PaymentSetting setting) {
        try {
            PaymentSetting paymentSetting = mergeSettings(setting);
            String[] bounds = range.split("-");
            // Raises the start to the merged minimum and lowers the end to the maximum:
            // "50000-3000000" with minimum 100000 and maximum 2000000 gives (100000, 2000000). A
            // null setting, or a minimum or maximum still null after merging, throws during
            // unboxing and ends in the catch as (0.0, 0.0).
            double from = Math.max(Double.parseDouble(bounds[0]), paymentSetting.getMinBankPayment());
            double to = Math.min(Double.parseDouble(bounds[1]), paymentSetting.getMaxBankPayment());
            return Pair.create(from, to);
        } catch (Exception ignore) {
            return Pair.create(0.0, 0.0);
        }
    }
}
