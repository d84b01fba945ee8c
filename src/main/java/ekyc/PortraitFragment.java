/*
 * Drives the portrait capture screen and its preview screen, switching between them with showStep,
 * and routes every button through one click listener that picks the action by view id. A capture
 * tap either crops a frame from the Camera2 fragment and passes it on for verification or
 * submission, or asks the legacy camera for a picture. Captured images arrive through
 * onBitmapCaptured, which keeps a copy and moves to the preview step on the UI thread. The next
 * button saves the captured image, first running both bitmaps through Core.process when
 * watermarking is on, and reports a portrait to the ResultListener. Repeat and onDestroy recycle
 * both held bitmaps.
 */
package ekyc;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum;
import com.telviren.innovation.ai.cv.Core;

import de.hdodenhof.circleimageview.CircleImageView;

import camera.CameraSwitcher;
import ekyc.ui.BaseEkycActivity;
import app.yuv.BitmapUtils;
import app.yuv.FileUtils;

public class PortraitFragment extends BaseFragment {
    public static final int IDLE_STEP = 0;
    /**
     * Every save in the next handler uses this one name, in both the watermark branch and the
     * plain branch.
     */
    private static final String PORTRAIT_IMAGE_NAME = "portrait_preview";
    public LinearLayout blendedLayout;
    public ImageButton captureButton;
    public TextView guideTopText;
    public TextView guideBottomText;
    public LinearLayout guideLayout;
    public CircleImageView capturedCircleImage;
    public ImageView forceExitButton;
    public ImageView backButton;
    public LinearLayout cameraResultLayout;
    public ImageButton switchCameraButton;
    public LinearLayout nextButton;
    public LinearLayout repeatButton;
    public TextView repeatText;
    public TextView descriptionText;
    public TextView supportText;
    public LinearLayout tradeMarkLayout;
    public LinearLayout tradeMarkStopLayout;
    public ImageView bottomBackgroundImage;
    public ImageView bottomBackgroundPreviewImage;
    public ImageView topLeftTextureImage;
    public ImageView topLeftTexturePreviewImage;
    /**
     * Set only by the next handler when SDKConfig.isEnableWatermark is true, holding Core.process
     * output for the captured and the source bitmaps.
     */
    public Core.Result capturedResult;
    public Core.Result sourceResult;
    public Bitmap sourceBitmap;
    /**
     * The fragment's own copy, made in onBitmapCaptured; recycleBitmaps recycles it and sets the
     * field to null.
     */
    public Bitmap capturedBitmap;
    /**
     * May be null; each call through it is guarded, so results and help requests are then dropped.
     */
    public ResultListener resultListener;
    /**
     * May be null, in which case the switch camera button does nothing.
     */
    public CameraSwitcher cameraSwitcher;
    /**
     * Shared by all seven buttons bound in onCreateView; unless clicks are locked, every click
     * ends by reporting the view to onButtonClicked after its action.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With clicks locked the method returns before any action, so onButtonClicked is not
            // called either.
            if (isClickLocked())
                return;
            if (view.getId() == R.id.btnForceExit || view.getId() == R.id.btnBack) {
                // Force exit and back behave the same way: both hand control to the host
                // activity's back handling.
                if (getActivity() != null && getActivity() instanceof BaseEkycActivity) {
                    ((BaseEkycActivity)getActivity()).onBackPressed();
                }
            } else if (view.getId() == R.id.tvShowDialogSupport) {
                // Help is shown only while a host activity exists and a listener is set.
                if (getHostActivity() != null && resultListener != null) {
                    resultListener.showHelpFragment();
                }
            } else if (view.getId() == R.id.btnSwitchCamera) {
                if (cameraSwitcher != null) {
                    cameraSwitcher.switchCamera();
                }
            } else if (view.getId() == R.id.btnCapture) {
                if (getHostActivity() != null) {
                    // Without Camera2 support, the whole crop path below is skipped and
                    // takePicture(true) is called on the legacy camera instead.
                    if (BitmapUtils.isCamera2Supported()) {
                        CameraFragment2 cameraF = getHostActivity().portraitCamera;
                        cameraF.refreshFrame();
                        Bitmap bitmap = cameraF.getFrameBitmap();
                        // Only the first fetched frame is checked for null or recycled. The crop
                        // rows are taken from it, using its own size.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            //capture
                            cameraF.refreshFrame();
                            Bitmap croppedBitmap = cameraF.getFrameBitmap();
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            if (cameraF.getActivity() != null) {
                                cameraF.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            }
                            float screenHeight = displayMetrics.heightPixels;
                            // previewTop is the gap above a frame centred vertically on the
                            // screen; the subtraction and halving happen in int arithmetic before
                            // the float conversion, so an odd difference rounds toward zero.
                            float previewTop = (displayMetrics.heightPixels - bitmap.getHeight()) / 2;
                            // Keep the rows covering the upper 70% of the screen
                            int top = (int) (0.0F * screenHeight - previewTop);
                            if (top < 0) top = 0;
                            // Example: a screen height of 2000 and a frame height of 1600 give
                            // previewTop 200, top (int)(0 - 200) = -200 clamped to 0, and bottom
                            // (int)(1400 - 200) = 1200, so rows 0 to 1199 are kept.
                            int bottom = (int) (0.7F * screenHeight - previewTop);
                            if (bottom > bitmap.getHeight()) bottom = bitmap.getHeight();
                            // The crop geometry is written as width, height, top, bottom into a
                            // static array owned by BaseEkycActivity, so that shared array holds
                            // this capture's values afterwards.
                            int[] intBuffer = BaseEkycActivity.intBuffer;
                            intBuffer[0] = bitmap.getWidth();
                            intBuffer[1] = bitmap.getHeight();
                            intBuffer[2] = top;
                            intBuffer[3] = bottom;
                            // The crop keeps the full frame width and bottom - top rows starting
                            // at row top, while fullFrame gets a separate ARGB_8888 copy of the
                            // whole frame.
                            cameraF.croppedFrame = Bitmap.createBitmap(bitmap, 0, intBuffer[2], intBuffer[0], intBuffer[3] - intBuffer[2]);
                            cameraF.fullFrame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                            // Verification or submission runs only when captureState is 0; in any
                            // other state the crop and the copy are stored but nothing more
                            // happens.
                            if (cameraF.captureState == 0) {
                                if (cameraF.verifyBeforeSubmit) {
                                    cameraF.verifyCapture();
                                } else {
                                    cameraF.submitCapture();
                                }
                            }
                        } else {
                            cameraF.showError(cameraF.getString(R.string.cannot_capture_image));
                        }
                    } else {
                        getHostActivity().legacyCamera.takePicture(true);
                    }
                }
            } else if (view.getId() == R.id.btnNext) {
                // Disabled first and re-enabled only by showStep(2) or onBitmapCaptured, so when
                // the watermark path below saves nothing the button stays disabled.
                nextButton.setEnabled(false);
                if (SDKConfig.isEnableWatermark) {
                    // Both bitmaps are turned into arrays and processed separately; a null result
                    // from either skips the save and the report below.
                    capturedResult = Core.process(BitmapUtils.toArray(capturedBitmap));
                    sourceResult = Core.process(BitmapUtils.toArray(sourceBitmap));
                    // The key from the source result is stored only while SDKConfig.secretKey is
                    // still empty and a source result exists.
                    if (BitmapUtils.isEmpty(SDKConfig.secretKey)) {
                        if (sourceResult != null) {
                            SDKConfig.secretKey = sourceResult.getTk();
                        }
                    }
                    if (capturedResult != null && sourceResult != null) {
                        Bitmap processedBitmap = BitmapUtils.toBitmap(capturedResult.getArray());
                        Bitmap originalSourceBitmap = BitmapUtils.toBitmap(sourceResult.getArray());

                        // Saving and reporting happen only when areImagesInvalid returns false for
                        // the two rebuilt bitmaps.
                        if (!BitmapUtils.areImagesInvalid(processedBitmap, originalSourceBitmap)) {
                            FileUtils.saveBitmap(getContext(), processedBitmap, PORTRAIT_IMAGE_NAME);
                            if (resultListener != null) {
                                // The file gets the bitmap rebuilt from the captured result, while
                                // the listener gets the one rebuilt from the source result; the
                                // plate and ID card arguments are null.
                                resultListener.onResult(originalSourceBitmap, null, null);
                            }
                        }
                    }
                } else {
                    // Without watermarking, the captured bitmap is saved as it is and the source
                    // bitmap is reported.
                    FileUtils.saveBitmap(getContext(), capturedBitmap, PORTRAIT_IMAGE_NAME);
                    if (resultListener != null) {
                        resultListener.onResult(sourceBitmap, null, null);
                    }
                }
            } else if (view.getId() == R.id.btnRepeat) {
                // Both bitmaps are recycled before the capture step is shown again, so a new
                // capture starts from cleared fields.
                recycleBitmaps();
                showStep(1);
            }
            onButtonClicked(view);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ekyc_portrait_basic,
                container, false);

        // Marks this fragment as the portrait screen in the inherited currentUiState field.
        currentUiState = SDKEnum.UIFragmentEnum.PORTRAIT.getValue();

        //Content layout
        blendedLayout = (LinearLayout) rootView.findViewById(R.id.blendedLayoutForPortrait);
        guideTopText = (TextView) rootView.findViewById(R.id.tvGuideTop);
        forceExitButton = (ImageView) rootView.findViewById(R.id.btnForceExit);
        backButton = (ImageView) rootView.findViewById(R.id.btnBack);
        guideBottomText = (TextView) rootView.findViewById(R.id.tvGuideBottom);
        captureButton = (ImageButton) rootView.findViewById(R.id.btnCapture);
        // bringToFront moves the button to the end of its parent's child order, so it draws above
        // its siblings.
        captureButton.bringToFront();
        switchCameraButton = (ImageButton) rootView.findViewById(R.id.btnSwitchCamera);
        tradeMarkLayout = (LinearLayout) rootView.findViewById(R.id.llTradeMark);
        guideLayout = (LinearLayout) rootView.findViewById(R.id.guideLayout);

        //result layout
        cameraResultLayout = (LinearLayout) rootView.findViewById(R.id.viewCameraResult);
        repeatButton = (LinearLayout) rootView.findViewById(R.id.btnRepeat);
        capturedCircleImage = (CircleImageView) rootView.findViewById(R.id.imgCapturedCircle);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_description);

        //result footer layout
        nextButton = (LinearLayout) rootView.findViewById(R.id.btnNext);
        repeatButton.bringToFront();
        nextButton.bringToFront();
        TextView textNext = (TextView) rootView.findViewById(R.id.text_oval_understand);
        repeatText = (TextView) rootView.findViewById(R.id.textRepeat);
        tradeMarkStopLayout = (LinearLayout) rootView.findViewById(R.id.llTradeMarkStop);
        supportText = (TextView) rootView.findViewById(R.id.tvShowDialogSupport);
        bottomBackgroundImage = (ImageView) rootView.findViewById(R.id.imgBottomBackground);
        bottomBackgroundPreviewImage = (ImageView) rootView.findViewById(R.id.imgBottomBackgroundPreview);
        topLeftTextureImage = (ImageView) rootView.findViewById(R.id.imgTextureTopLeft);
        topLeftTexturePreviewImage = (ImageView) rootView.findViewById(R.id.imgTextureTopLeftPreview);
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Below API 24 the bottom background images are hidden here, but the texture block further
        // down sets them VISIBLE again when usedTexturesUnderBackground is true, so that resource
        // decides in the end.
        if (currentApiVersion < Build.VERSION_CODES.N) {
            bottomBackgroundImage.setVisibility(View.GONE);
            bottomBackgroundPreviewImage.setVisibility(View.GONE);
        }
        // When the logo flag is false both logo layouts become INVISIBLE and keep their space;
        // otherwise they are sized in dp from integer resources, and the logo is loaded only when
        // SDKConfig.logo is not empty.
        if (!getResources().getBoolean(R.bool.usedLogoEKYC)) {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        } else {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            tradeMarkLayout.getLayoutParams().width = BitmapUtils.dpToPx(requireContext().getResources().getInteger(R.integer.widthLogoBrandEKYC));
            tradeMarkLayout.getLayoutParams().height = BitmapUtils.dpToPx(requireContext().getResources().getInteger(R.integer.heightLogoBranchEKYC));
            tradeMarkStopLayout.getLayoutParams().width = BitmapUtils.dpToPx(requireContext().getResources().getInteger(R.integer.widthLogoBrandEKYC));
            tradeMarkStopLayout.getLayoutParams().height = BitmapUtils.dpToPx(requireContext().getResources().getInteger(R.integer.heightLogoBranchEKYC));
            if (!BitmapUtils.isEmpty(SDKConfig.logo)) {
                BitmapUtils.loadLogo(tradeMarkLayout, getActivity(), SDKConfig.logo);
                BitmapUtils.loadLogo(tradeMarkStopLayout, getActivity(), SDKConfig.logo);
            }
        }

        //Decor
        if (!requireContext().getResources().getBoolean(R.bool.usedTexturesUnderBackground)) {
            bottomBackgroundPreviewImage.setVisibility(View.GONE);
            bottomBackgroundImage.setVisibility(View.GONE);
            topLeftTextureImage.setVisibility(View.GONE);
            topLeftTexturePreviewImage.setVisibility(View.GONE);
        } else {
            bottomBackgroundPreviewImage.setVisibility(View.VISIBLE);
            bottomBackgroundImage.setVisibility(View.VISIBLE);
            topLeftTextureImage.setVisibility(View.VISIBLE);
            topLeftTexturePreviewImage.setVisibility(View.VISIBLE);
        }
        // Header bar mode FIRST shows force exit and hides back, SECOND does the reverse, and any
        // other value leaves both as inflated; showStep repeats these checks for each step.
        if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SDKEnum.SolutionHeaderBarEnum.FIRST.getValue()) {
            backButton.setVisibility(View.GONE);
            forceExitButton.setVisibility(View.VISIBLE);
        } else if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SDKEnum.SolutionHeaderBarEnum.SECOND.getValue()){
            backButton.setVisibility(View.VISIBLE);
            forceExitButton.setVisibility(View.GONE);
        }

        //Init
        showStep(1);

        //addListener
        captureButton.setOnClickListener(clickListener);
        // showStep(1) above runs only after every view it writes to has been found; the listeners
        // are attached after it.
        supportText.setOnClickListener(clickListener);
        forceExitButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        switchCameraButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        repeatButton.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only some view fields are cleared; the UI task in onBitmapCaptured checks nextButton for
        // null, so a capture that arrives after this does not touch the old views.
        blendedLayout = null;
        captureButton = null;
        switchCameraButton = null;
        nextButton = null;
        repeatButton = null;
        tradeMarkLayout = null;
        tradeMarkStopLayout = null;

        // Layout decor
        bottomBackgroundImage = null;
        bottomBackgroundPreviewImage = null;
        topLeftTextureImage = null;
        topLeftTexturePreviewImage = null;
        guideLayout = null;
    }

    /**
     * The value stored in StepOrdinalMap.stepIndexMap at index step - 1 picks the case: 1 for the
     * capture step, 2 for the preview step, and any other value changes nothing. For example,
     * showStep(2) reads stepOrdinals[1].
     */
    public final void showStep(int step) {
        int[] stepOrdinals = StepOrdinalMap.stepIndexMap;
        if (step == 0) {
            // A step of 0 throws a NullPointerException here before index -1 could be read.
            throw null;
        }
        switch (stepOrdinals[step - 1]) {
            case 1: {
                // Both steps record their step and last step in static SDKConfig fields, so the
                // most recent showStep call decides what they hold.
                SDKConfig.stepId = SDKEnum.StepIdEnum.PORTRAIT_BASIC_SCREEN.getValue();
                SDKConfig.lastStep = SDKEnum.LastStepEnum.Capture_Face_Basic.getValue();
                nextButton.setEnabled(false);
                final int currentApiVersion = Build.VERSION.SDK_INT;
                // From API 24 the flag overload of Html.fromHtml is used, since older devices have
                // only the single-argument form.
                if (currentApiVersion >= Build.VERSION_CODES.N) {
                    guideBottomText.setText(Html.fromHtml(getString(R.string.portrait_guide_bottom_manual), Html.FROM_HTML_MODE_COMPACT));
                    guideTopText.setText(Html.fromHtml(getString(R.string.ekyc_face_authen), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    guideBottomText.setText(Html.fromHtml(getString(R.string.portrait_guide_bottom_manual)));
                    guideTopText.setText(Html.fromHtml(getString(R.string.ekyc_face_authen)));
                }
                if (currentApiVersion >= Build.VERSION_CODES.N) {
                    supportText.setText(Html.fromHtml(getString(R.string.ekyc_support), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    supportText.setText(Html.fromHtml(getString(R.string.ekyc_support)));
                }
                supportText.setVisibility(View.VISIBLE);
                if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SDKEnum.SolutionHeaderBarEnum.FIRST.getValue()) {
                    forceExitButton.setVisibility(View.VISIBLE);
                } else if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SDKEnum.SolutionHeaderBarEnum.SECOND.getValue()) {
                    backButton.setVisibility(View.VISIBLE);
                }
                blendedLayout.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                // Switch camera visibility follows SDKConfig.isShowSwitchCamera each time this
                // step is shown.
                if (!SDKConfig.isShowSwitchCamera) {
                    switchCameraButton.setVisibility(View.GONE);
                } else {
                    switchCameraButton.setVisibility(View.VISIBLE);
                }
                captureButton.setVisibility(View.VISIBLE);
                cameraResultLayout.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
                // In the capture step this hook runs after the views are set, while in the preview
                // step onPreviewStepShown runs before them.
                onCaptureStepShown();
            }
            break;
            case 2: {
                SDKConfig.stepId = SDKEnum.StepIdEnum.PREVIEW_PORTRAIT_BASIC_SCREEN.getValue();
                SDKConfig.lastStep = SDKEnum.LastStepEnum.Preview_Face_Basic.getValue();
                nextButton.setEnabled(true);
                onPreviewStepShown();
                guideBottomText.setText("");
                // Capture controls and the header button of the active header bar mode are hidden,
                // and case 1 shows them again.
                switchCameraButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SDKEnum.SolutionHeaderBarEnum.FIRST.getValue()) {
                    forceExitButton.setVisibility(View.GONE);
                } else if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SDKEnum.SolutionHeaderBarEnum.SECOND.getValue()) {
                    backButton.setVisibility(View.GONE);
                }
                blendedLayout.setVisibility(View.GONE);
                supportText.setVisibility(View.GONE);
                TextView tvEkycNext = nextButton.findViewById(R.id.text_oval_understand);
                // The next button's label becomes ekyc_complete here, and case 1 does not set it
                // back.
                tvEkycNext.setText(R.string.ekyc_complete);
                final int currentApiVersion = Build.VERSION.SDK_INT;
                if (currentApiVersion >= Build.VERSION_CODES.N) {
                    descriptionText.setText(Html.fromHtml(getString(R.string.portrait_description), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    descriptionText.setText(Html.fromHtml(getString(R.string.portrait_description)));
                }
                if (currentApiVersion >= Build.VERSION_CODES.N) {
                    repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat)));
                }
                capturedCircleImage.setVisibility(View.VISIBLE);
                cameraResultLayout.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap) {
        // Empty input is ignored, leaving the step and the fields unchanged.
        if (BitmapUtils.isEmpty(bitmap)) return;
        // The copy is taken before the incoming bitmap is recycled at the end of this method, so
        // the fragment keeps its own ARGB_8888 copy.
        capturedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (getActivity() != null) {
            // View updates are posted with runOnUiThread; with no activity the copy is still kept
            // but the screen stays on its current step.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Returns without changes once onDestroyView has cleared nextButton.
                    if (nextButton == null) return;
                    nextButton.setEnabled(true);
                    showStep(2);
                    capturedCircleImage.setImageBitmap(capturedBitmap);
                }
            });
        }
        // The incoming bitmap is recycled whether or not the UI update was posted, so the caller
        // must not use it after this call.
        bitmap.recycle();
    }

    public final void recycleBitmaps() {
        // Each held bitmap is recycled only when not empty, and its field is then set to null.
        if (!BitmapUtils.isEmpty(sourceBitmap)) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (!BitmapUtils.isEmpty(capturedBitmap)) {
            capturedBitmap.recycle();
            capturedBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        // Held bitmaps are released before the superclass teardown runs.
        recycleBitmaps();

        super.onDestroy();
    }

    /**
     * Callbacks to the fragment's owner: onResult receives the portrait chosen by the next
     * handler, and showHelpFragment answers a tap on the support text.
     */
    public interface ResultListener {
        void onResult(Bitmap portrait, Bitmap plate, Bitmap idCard);

        void showHelpFragment();
    }
}
