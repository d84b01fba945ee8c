/*
 * Builds the rear screen from the front layout and switches between capture and preview through
 * showStep, which also writes SDKConfig's stepId and lastStep. The capture button runs
 * FrameAnalyzer.captureFrame on a new thread, or the legacy camera, and the pictures come back
 * through onImagesCaptured. That method copies them, may validate the card, and moves to the
 * preview. Repeat recycles the copies, restarts the camera's scan and returns to step 1. Next
 * saves both pictures and passes them to the listener.
 */
package ekyc;

import ai.icenter.face3d.native_lib.CardConfig;
import ai.icenter.face3d.native_lib.CardWrapper;
import ai.icenter.face3d.native_lib.Utils.MESSAGE;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.DialogUtils;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum.DocumentTypeEnum;
import com.telviren.idg.sdk.utils.SDKEnum.LastStepEnum;
import com.telviren.idg.sdk.utils.SDKEnum.SolutionHeaderBarEnum;
import com.telviren.idg.sdk.utils.SDKEnum.StepIdEnum;
import com.telviren.idg.sdk.utils.SDKEnum.TypeValidateDocument;
import com.telviren.idg.sdk.utils.SDKEnum.UIFragmentEnum;

import app.yuv.BitmapUtils;
import app.yuv.FileUtils;
import ekyc.ui.BaseEkycActivity;

/**
 * The rear-side capture screen, the counterpart of FrontCaptureFragment on the same layout: step
 * 1 captures the back of the card, step 2 previews it with Repeat and Next. Next saves
 * rear_preview and rear_full and hands both pictures to the listener.
 */
public class RearCaptureFragment extends BaseFragment {
    public interface Listener {
        void onRearCaptured(Bitmap full, Bitmap preview);
    }

    public Listener listener;
    public View blendedLayout, guideLayout, listButton, cameraResultLayout, feedbackLayout, nextButton, repeatButton;
    public TextView guideImageText, guideTopText, guideBottomText, descriptionText, ovalUnderstandText, repeatText, feedbackText, topResultText;
    public TextView nextChoiceText, repeatChoiceText;
    public ImageView captureButton, capturedImage, forceExitButton, backButton;
    /**
     * fullBitmap and previewBitmap are copies owned by this screen; releaseBitmaps recycles them
     * on Repeat and in onDestroy.
     */
    public Bitmap fullBitmap;
    public Bitmap previewBitmap;

    public static RearCaptureFragment newInstance() {
        RearCaptureFragment fragment = new RearCaptureFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_front, container, false);
        currentUiState = UIFragmentEnum.REAR.getValue();
        // The card camera hands its captures to this screen from now on (also where no front came first).
        if (getHostActivity() != null && getHostActivity().frameAnalyzer != null) {
            getHostActivity().frameAnalyzer.scanStep = 1;
        }
        blendedLayout = view.findViewById(R.id.blendedLayout);
        guideLayout = view.findViewById(R.id.guideLayout);
        listButton = view.findViewById(R.id.btnList);
        cameraResultLayout = view.findViewById(R.id.viewCameraResult);
        feedbackLayout = view.findViewById(R.id.rlFeedback);
        nextButton = view.findViewById(R.id.btnNext);
        repeatButton = view.findViewById(R.id.btnRepeat);
        guideImageText = view.findViewById(R.id.tvGuildImage);
        guideTopText = view.findViewById(R.id.tvGuideTop);
        guideBottomText = view.findViewById(R.id.tvGuideBottom);
        descriptionText = view.findViewById(R.id.tv_description);
        ovalUnderstandText = view.findViewById(R.id.text_oval_understand);
        repeatText = view.findViewById(R.id.textRepeat);
        feedbackText = view.findViewById(R.id.txtFeedback);
        topResultText = view.findViewById(R.id.tvTopResult);
        nextChoiceText = view.findViewById(R.id.txtChooseNext);
        repeatChoiceText = view.findViewById(R.id.txtChooseRepeat);
        captureButton = view.findViewById(R.id.btnCapture);
        capturedImage = view.findViewById(R.id.imgCaptured);
        forceExitButton = view.findViewById(R.id.btnForceExit);
        backButton = view.findViewById(R.id.btnBack);
        // The FIRST header-bar style shows the exit button and hides Back; any other value does
        // the reverse.
        boolean first = getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SolutionHeaderBarEnum.FIRST.getValue();
        forceExitButton.setVisibility(first ? View.VISIBLE : View.GONE);
        backButton.setVisibility(first ? View.GONE : View.VISIBLE);
        // All five buttons share clickListener, which branches on the view id.
        for (View button : new View[]{captureButton, nextButton, repeatButton, forceExitButton, backButton}) {
            button.setOnClickListener(clickListener);
        }
        // The screen always starts on the capture step.
        showStep(1);
        return view;
    }

    /**
     * Step 1 is the capture layout; any other value gives the preview layout. Next is enabled only
     * outside step 1.
     */
    public final void showStep(int step) {
        boolean capture = step == 1;
        SDKConfig.stepId = capture ? StepIdEnum.BACK_SCREEN.getValue() : StepIdEnum.PREVIEW_BACK_SCREEN.getValue();
        SDKConfig.lastStep = capture ? LastStepEnum.Capture_Back.getValue() : LastStepEnum.Preview_Back.getValue();
        nextButton.setEnabled(!capture);
        guideLayout.setVisibility(View.VISIBLE);
        blendedLayout.setVisibility(View.VISIBLE);
        captureButton.setVisibility(capture ? View.VISIBLE : View.GONE);
        listButton.setVisibility(capture ? View.GONE : View.VISIBLE);
        cameraResultLayout.setVisibility(capture ? View.GONE : View.VISIBLE);
        feedbackLayout.setVisibility(View.GONE);
        // A military card gets its own guide and description strings; every other document type
        // uses the ID card strings.
        boolean military = SDKConfig.documentType == DocumentTypeEnum.MILITARY_CARD.getValue();
        if (capture) {
            guideImageText.setText(getString(R.string.ekyc_capture_rear_card));
            guideTopText.setText(Html.fromHtml(getString(military ? R.string.str_mat_sau_cmt_quandoi : R.string.str_mat_sau_cmt), Html.FROM_HTML_MODE_COMPACT));
            guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
            nextChoiceText.setText(getString(R.string.ekyc_choose_next_to_face));
            repeatChoiceText.setText(getString(R.string.ekyc_choose_repeat));
        } else {
            // The guide lines are emptied in the preview so they do not show over the result.
            guideTopText.setText("");
            guideBottomText.setText("");
            descriptionText.setText(Html.fromHtml(getString(military ? R.string.description_capturing_military_card : R.string.description_capturing_id_card,
                    getString(R.string.ekyc_rear)), Html.FROM_HTML_MODE_COMPACT));
            topResultText.setVisibility(View.VISIBLE);
            ovalUnderstandText.setText(getString(R.string.ekyc_next));
            repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
        }
    }

    /** The card check and the preview follow FrontCaptureFragment.onImagesCaptured. */
    public void onImagesCaptured(Bitmap fullImage, Bitmap previewImage) {
        // A rejected pair is ignored, and the screen stays on the capture step.
        if (BitmapUtils.areImagesInvalid(fullImage, previewImage)) {
            return;
        }
        previewBitmap = previewImage.copy(Bitmap.Config.ARGB_8888, false);
        // Only the Basic and MediumFlip validation modes check the card here; in any other mode
        // the capture is accepted as is.
        if (SDKConfig.validateDocumentType == TypeValidateDocument.Basic.getValue() || SDKConfig.validateDocumentType == TypeValidateDocument.MediumFlip.getValue()) {
            if (!CardWrapper.validate(previewBitmap, new CardConfig(false, 1))) {
                BaseEkycActivity activity = getHostActivity();
                if (activity != null) {
                    if (activity.frameAnalyzer != null) {
                        // reset(true) clears the kept frame and restarts the time-out, so the
                        // retry needs a new frame and gets the full time.
                        activity.frameAnalyzer.reset(true);
                    }
                    // The dialog is posted to the UI thread, like the step switch below, because
                    // this method makes no assumption about the caller's thread.
                    activity.runOnUiThread(() -> DialogUtils.showRetryDialog(activity));
                }
                return;
            }
        }
        // The full picture is copied only after the card has passed, or when no check applies.
        fullBitmap = fullImage.copy(Bitmap.Config.ARGB_8888, false);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                showStep(2);
                capturedImage.setImageBitmap(previewBitmap);
            });
        }
    }

    /** Live hint for the card in view (validation modes that analyse frames). */
    public void handleCardState(MESSAGE message, boolean valid) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            feedbackLayout.setVisibility(View.VISIBLE);
            // "Ready" shows only when the state is valid and a card is present; otherwise the rear
            // prompt shows. The capture button appears only while valid.
            feedbackText.setText(valid && message != MESSAGE.NO_CARD ? R.string.ekyc_title_ready : R.string.ekyc_title_rear);
            captureButton.setVisibility(valid ? View.VISIBLE : View.GONE);
        });
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Locked clicks are dropped before any branch runs, including onViewClicked.
            if (isClickLocked()) {
                return;
            }
            int id = view.getId();
            BaseEkycActivity activity = getHostActivity();
            if (id == R.id.btnCapture && activity != null) {
                if (BitmapUtils.isCamera2Supported()) {
                    // captureFrame runs off the main thread; its pictures come back through
                    // FrameAnalyzer.deliver on the main thread.
                    new Thread(activity.frameAnalyzer::captureFrame).start();
                } else {
                    activity.legacyCamera.takePicture(false);
                }
            } else if (id == R.id.btnNext) {
                // Next is disabled at once so a second tap cannot save and send twice; showStep(2)
                // enables it again.
                nextButton.setEnabled(false);
                FileUtils.saveBitmap(getActivity(), previewBitmap, "rear_preview");
                FileUtils.saveBitmap(getActivity(), fullBitmap, "rear_full");
                if (listener != null) {
                    listener.onRearCaptured(fullBitmap, previewBitmap);
                }
            } else if (id == R.id.btnRepeat) {
                // The copies are recycled before the scan restarts; the next capture makes new
                // ones.
                releaseBitmaps();
                if (activity != null && activity.frameAnalyzer != null) {
                    activity.frameAnalyzer.reset(true);
                }
                showStep(1);
            } else if ((id == R.id.btnForceExit || id == R.id.btnBack) && activity != null) {
                activity.onBackPressed();
            }
            // Runs for every unlocked click, whichever button was pressed.
            onViewClicked(view);
        }
    };

    public final void releaseBitmaps() {
        // Bitmaps that BitmapUtils.isEmpty rejects are skipped. Both fields are cleared
        // afterwards, so a second call does nothing.
        if (!BitmapUtils.isEmpty(fullBitmap)) {
            fullBitmap.recycle();
        }
        if (!BitmapUtils.isEmpty(previewBitmap)) {
            previewBitmap.recycle();
        }
        fullBitmap = null;
        previewBitmap = null;
    }

    @Override
    public void onDestroy() {
        releaseBitmaps();
        super.onDestroy();
    }
}
