/*
 * Holds the SDK's shared state as public static fields that any class can read or write, with no
 * locking and no reset method here. Fields backed by enums default to the codes returned by
 * SDKEnum getValue, not to the enum constants themselves. SDKServiceUtils fills the credentials,
 * deviceId, secretKey and appName on its first init. DialogUtils reads stepId and appends to
 * actionLog when the retry button is clicked.
 */
package com.telviren.idg.sdk.utils;

/**
 * Shared SDK configuration and runtime state.
 */

public class SDKConfig {

    /**
     * Empty until SDKServiceUtils builds its instance and stores the device's ANDROID_ID here.
     */
    public static String deviceId = "";
    public static String accessToken = "";
    public static String tokenId = "";
    public static String tokenKey = "";
    public static String secretKey = "";
    /**
     * A boxed Integer, so unlike the int fields it can be set to null; it defaults to
     * IDENTITY_CARD, code 1.
     */
    public static Integer documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
    /**
     * Holds a CameraTypeEnum code (0 front, 1 back) and is separate from cameraId, which holds a
     * CameraEnum code (1 or 2); the two ranges overlap at 1, so storing a code in the wrong field
     * raises no error.
     */
    public static int cameraType = SDKEnum.CameraTypeEnum.FRONT.getValue();
    public static int livenessMode = SDKEnum.ModeCheckLiveNessFace.NONE.getValue();
    public static String platform = "ANDROID";
    public static boolean singleClickEnabled = true;

    public static boolean busyFlag = false;
    public static String extraText = "";
    public static String appName = "";
    /**
     * String form of the document kind, defaulting to CARD_ID, and kept apart from the numeric
     * documentType above.
     */
    public static String cardIdType = SDKEnum.DocumentIdTypeEnum.IDENTITY_CARD.getValue();

    public static String labelText = "";
    public static String noteText = "";
    public static int versionSdk = SDKEnum.VersionSDKEnum.STANDARD.getValue();
    public static boolean pendingFlag = false;

    public static boolean readyFlag = false;
    public static int cameraId = SDKEnum.CameraEnum.CAMERA2.getValue();
    public static boolean activeFlag = false;
    public static boolean lockedFlag = false;
    public static boolean visibleFlag = true;
    public static boolean retryAllowed = true;
    /**
     * Two-letter code from LanguageEnum: vi by default, en the only other choice.
     */
    public static String language = SDKEnum.LanguageEnum.VIETNAMESE.getValue();
    public static boolean skipFlag = false;
    public static String testValue = "test1";

    public static boolean captureFlag = false;
    public static boolean resultFlag = false;
    public static boolean sessionFlag = false;
    /**
     * Defaults to None, code 0; TypeValidateDocument codes run from 0 to 3.
     */
    public static int validateDocumentType = SDKEnum.TypeValidateDocument.None.getValue();
    public static String messageText = "";
    public static boolean statusFlag = false;

    /**
     * user action log, one line per event
     */
    public static StringBuilder actionLog = new StringBuilder();

    /**
     * Code of the current screen, HCS at start. Each action log line begins with it, so events are
     * logged under whatever code is here at the time they happen.
     */
    public static String stepId = SDKEnum.StepIdEnum.HELP_CARD.getValue();
    public static String pathText = "";
    public static String resultText = "";
    /**
     * Stores a LastStepEnum value as text and reads None until a step is recorded.
     */
    public static String lastStep = SDKEnum.LastStepEnum.None.getValue();
    public static boolean modeFlag = false;


    public static String tagText = "";
    public static String sessionText = "";
    public static boolean guardFlag = false;

    public static boolean toggleFlag = false;
    public static boolean markerFlag = false;


    public static boolean optionFlag = false;

    /**
     * Defaults to HELP_V1, code 1, the lower of the two ModelHelpOvalEnum codes.
     */
    public static int helpOvalMode = SDKEnum.ModelHelpOvalEnum.HELP_V1.getValue();
    public static boolean maskedFaceEnabled = false;


    public static String uiMode = "normal";
    public static int counter = 0;


    public static int videoResolution = SDKEnum.ModeResolutionVideo.NORMAL.getValue();
    public static boolean exitRequested = false;

    // Launch settings BaseEkycActivity copies from the caller's extras
    public static String packageName = "";
    public static boolean isShowSwitchCamera = false;
    public static boolean isVerifyFaceFlow = false;
    public static String verifyId = "";
    public static boolean isCompareFlow = false;
    public static String hashImageCompare = "";
    public static boolean isEnableScanQr = false;
    public static boolean isUseExternalServer = false;
    public static boolean isCheckMaskedFace = false;
    public static boolean isCheckLivenessCard = false;
    public static boolean isShowTutorial = true;
    public static boolean isEnableGotIt = false;
    public static boolean isEnableWatermark = false;
    public static String logo = "";
    public static boolean isValidatePostcode = false;
    public static boolean isTurnOffCallService = false;
    public static String keyHeaderRequest = "";
    public static String valueHeaderRequest = "";
    public static boolean isCompareFaces = false;
    public static boolean isEnableAuthenticate = false;
    public static boolean isEnableRecordingVideo = false;
    public static boolean isEnableRecordingOcr = false;
    public static boolean tutorialCardAdvance = false;
    public static String clientSession = "";
    public static boolean isHiddenDiplomaIbeta = false;
    public static boolean isEmulator = false;

    // Runtime choices no launch extra sets
    public static String qrCodeResult = "";
    public static boolean compareAdvanced = false;
    public static boolean useFullImage = false;
    public static boolean skipPortraitUpload = false;
    public static boolean stopCameraAfterFront = false;
    public static boolean useAlternativeUi = false;
    public static boolean helpReloaded = false;
}
