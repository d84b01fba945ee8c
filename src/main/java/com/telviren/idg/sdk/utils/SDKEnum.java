/*
 * Groups the SDK's fixed codes as enums that each wrap one int or String, read through getValue;
 * with no setter, every code stays as declared. Other classes store and compare these codes rather
 * than the constants. SDKConfig keeps them as defaults, and DialogUtils writes StepIdEnum and
 * ValueIdEnum codes into the action log. No enum here offers a lookup from a code back to its
 * constant, and a constant's code is not its ordinal.
 */
package com.telviren.idg.sdk.utils;

/**
 * enums used across the SDK
 */
public class SDKEnum {

    /**
     * Codes rise by two from 0 and start at -1, so they differ from the ordinals: PORTRAIT has
     * ordinal 3 but value 4.
     */
    public enum UIFragmentEnum {
        INIT(-1),
        FRONT(0),
        REAR(2),
        PORTRAIT(4),
        RESULT(6),
        ;
        private int value;

        UIFragmentEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CameraTypeEnum {
        FRONT(0),
        BACK(1);
        private int value;

        CameraTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 0 None
     * 1 Basic
     * 2 Advance
     * 3 MediumFlip
     */
    public enum TypeValidateDocument {
        None(0),
        Basic(1),
        Advance(2),
        MediumFlip(3);
        private int value;

        TypeValidateDocument(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Short screen codes that begin each action log line; FRONT_SCREEN, for example, gives FS.
     */
    public enum StepIdEnum {
        HELP_CARD("HCS"),
        QR_SCREEN("QRS"),
        FRONT_SCREEN("FS"),
        PREVIEW_FRONT_SCREEN("PFS"),
        BACK_SCREEN("BS"),
        PREVIEW_BACK_SCREEN("PBS"),
        HELP_OVAL("HOS"),
        HELP_BASIC("HBS"),
        CHECK_OVAL_FAR("FOS"),
        CHECK_OVAL_NEAR("NOS"),
        DONE_OVAL("DOS"),
        LIFE_CIRCLE("LA"),
        PORTRAIT_BASIC_SCREEN("PBS"),
        PREVIEW_PORTRAIT_BASIC_SCREEN("PPBS"),
        RESULT_SCREEN("RS"),
        SELECT_SCREEN("SS"),
        ;

        private String value;

        StepIdEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Event kind codes, the third field of each action log line; a click logs OC.
     */
    public enum ValueIdEnum {
        ACCELEROMETER("ACC"),
        ROTATION_VECTOR("RV"),
        PROXIMITY("PXM"),
        ON_TOUCH("OT"),
        ON_CLICK("OC"),
        LIGHT("LT"),
        INTERNET("NK"),
        ON_PAUSE("PAUSE"),
        ON_RESUME("RESUME"),
        GYROSCOPE("GYR"),
        ;

        private String value;

        ValueIdEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Documents ID Type
     */
    public enum DocumentIdTypeEnum {
        /**
         * String ids for document kinds. Their order differs from DocumentTypeEnum, where
         * MILITARY_CARD is 3 and DRIVER_LICENSE is 4, so converting between the two enums by
         * ordinal pairs the wrong kinds.
         */
        IDENTITY_CARD("CARD_ID"),
        PASSPORT("PASSPORT_ID"),
        DRIVER_LICENSE("DRIVER_LICENSE_ID"),
        MILITARY_CARD("MILITARY_ID"),
        POLICE_CARD("POLICE_ID"),
        ;
        private String value;

        DocumentIdTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Values are lower snake-case strings, unlike the upper-case constant names.
     */
    public enum PostCodeEnum {
        ISSUE_PLACE("issue_place"),
        ORIGIN_LOCATION("origin_location"),
        RECENT_LOCATION("recent_location"),
        BIRTH_PLACE("birth_place"),
        ;
        private String value;

        PostCodeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Two-letter language codes; SDKConfig.language defaults to vi.
     */
    public enum LanguageEnum {
        VIETNAMESE("vi"),
        ENGLISH("en"),
        ;
        private String value;

        LanguageEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Codes 1 and 2; SDKConfig.cameraId defaults to CAMERA2.
     */
    public enum CameraEnum {
        CAMERA1(1),
        CAMERA2(2),
        ;
        private int value;

        CameraEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each value is the same text as the constant's name, so name() and getValue() return equal
     * strings for this enum.
     */
    public enum LastStepEnum {
        Help_Document("Help_Document"),
        Scan_QR("Scan_QR"),
        Capture_Front("Capture_Front"),
        Preview_Front("Preview_Front"),
        Capture_Back("Capture_Back"),
        Preview_Back("Preview_Back"),
        Help_Oval("Help_Oval"),
        Authen_Far_Face("Authen_Far_Face"),
        Authen_Near_Face("Authen_Near_Face"),
        Help_Face_Basic("Help_Face_Basic"),
        Capture_Face_Basic("Capture_Face_Basic"),
        Preview_Face_Basic("Preview_Face_Basic"),
        Processing("Processing"),
        Done("Done"),
        None("None"),
        ;
        private String value;

        LastStepEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values are labels rather than the constant names: NO_CONNECTED gives OFF and MOBILE gives
     * 3G/4G.
     */
    public enum InternetEnum {
        NO_CONNECTED("OFF"),
        MOBILE("3G/4G"),
        WIFI("WIFI"),
        ;

        private String value;

        InternetEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Codes 1 and 2; SDKConfig.versionSdk defaults to STANDARD.
     */
    public enum VersionSDKEnum {
        STANDARD(1),
        ADVANCED(2),
        ;
        private int value;

        VersionSDKEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 1 to 5 in declaration order, so each value here is its ordinal plus one;
     * SDKConfig.documentType defaults to 1.
     */
    public enum DocumentTypeEnum {
        IDENTITY_CARD(1),
        PASSPORT(2),
        MILITARY_CARD(3),
        DRIVER_LICENSE(4),
        IDENTITY_CARD_CHIP(5); // CCCD GẮN CHIP
        private int value;

        DocumentTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 1 and 2, each equal to its ordinal plus one.
     */
    public enum SolutionHeaderBarEnum {
        FIRST(1),
        SECOND(2);
        private int value;

        SolutionHeaderBarEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Codes 1 and 2; SDKConfig.helpOvalMode defaults to HELP_V1.
     */
    public enum ModelHelpOvalEnum {
        HELP_V1(1),
        HELP_V2(2),
        ;
        private int value;

        ModelHelpOvalEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * NONE is 0 and is the default of SDKConfig.livenessMode; iBETA is 1 and STANDARD is 2.
     */
    public enum ModeCheckLiveNessFace {
        NONE(0),
        iBETA(1),
        STANDARD(2);
        private int value;

        ModeCheckLiveNessFace(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * NORMAL is 0 and HIGH is 1; SDKConfig.videoResolution defaults to NORMAL.
     */
    public enum ModeResolutionVideo {
        NORMAL(0),
        HIGH(1);
        private int value;

        ModeResolutionVideo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

}
