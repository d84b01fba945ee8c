/*
 * Runs the front-side capture screen of a document check, moving between a live guide (step 1) and
 * a captured preview (step 2) through showStep. onCardMessage and handleCardState turn card
 * messages into a title and a warning or ready state, and setTitle and setResultState post that
 * view work to the UI thread. onImagesCaptured takes a full and a preview frame, may run the
 * native card validator on the preview, keeps ARGB_8888 copies in fullBitmap and previewBitmap,
 * and switches to step 2. The Next button then saves the copies, optionally watermarks them, hands
 * them to the listener and resets the host's frameAnalyzer. Repeat releases the copies and returns
 * to step 1.
 */
package ekyc;

import ai.icenter.face3d.native_lib.CardConfig;
import ai.icenter.face3d.native_lib.CardWrapper;
import ai.icenter.face3d.native_lib.Utils.MESSAGE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.DialogUtils;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum.DocumentTypeEnum;
import com.telviren.idg.sdk.utils.SDKEnum.LastStepEnum;
import com.telviren.idg.sdk.utils.SDKEnum.SolutionHeaderBarEnum;
import com.telviren.idg.sdk.utils.SDKEnum.StepIdEnum;
import com.telviren.idg.sdk.utils.SDKEnum.TypeValidateDocument;
import com.telviren.idg.sdk.utils.SDKEnum.UIFragmentEnum;
import com.telviren.idg.sdk.widget.BasicGuideText;
import com.telviren.innovation.ai.cv.Core;

import ekyc.ui.BaseEkycActivity;
import app.yuv.BitmapUtils;
import app.yuv.FileUtils;

import static ai.icenter.face3d.native_lib.Utils.MESSAGE.CARD_BLUR;
import static ai.icenter.face3d.native_lib.Utils.MESSAGE.CARD_BOTTOM;
import static ai.icenter.face3d.native_lib.Utils.MESSAGE.CARD_FAR;
import static ai.icenter.face3d.native_lib.Utils.MESSAGE.CARD_FLIPPING_DONE;
import static ai.icenter.face3d.native_lib.Utils.MESSAGE.CARD_LEFT;
import static ai.icenter.face3d.native_lib.Utils.MESSAGE.CARD_NEAR;
import static ai.icenter.face3d.native_lib.Utils.MESSAGE.CARD_RIGHT;
import static ai.icenter.face3d.native_lib.Utils.MESSAGE.CARD_TILT;
import static ai.icenter.face3d.native_lib.Utils.MESSAGE.CARD_TOP;
import static ai.icenter.face3d.native_lib.Utils.MESSAGE.NO_CARD;

/**
 * Holds the view references, the two capture flags and the two bitmap copies for the front step,
 * all as public fields that other code can read or assign directly. It relies on BaseFragment for
 * currentUiState, getHostActivity, isClickLocked and onViewClicked.
 */
public class FrontCaptureFragment extends BaseFragment {
    public LinearLayout resultContainer;

    public ConstraintLayout focusLayout, frameLayout;
    public LinearLayout previewLayout;

    public LinearLayout guideLayout, tradeMarkLayout, stopTradeMarkLayout, nextButton, cameraFocusView, repeatButton, listButton;

    public TextView guideImageText, guideTopText, guideBottomText, descriptionText, topResultText, ovalUnderstandText, repeatText;
    public BasicGuideText nextChoiceText, repeatChoiceText;

    public View blendedLayout, scanner;

    public ImageView forceExitButton, backButton, capturedImage, captureButton, topLeftOverlay, topRightOverlay,
            bottomLeftOverlay, bottomRightOverlay, scannerWrapper;

    public LottieAnimationView feedbackAnimation, documentResultAnimation;
    public FrameLayout feedbackLayout;
    public TextView feedbackText;
    public RelativeLayout cameraResultLayout;

    /**
     * Set to true by handleCardState on the first message other than NO_CARD. No code here sets it
     * back to false, so the NO_CARD grace period applies once per fragment instance, even after
     * Repeat.
     */
    public boolean cardSeen = false;
    /**
     * Set by onCardMessage on CARD_FLIPPING_DONE and read by showStep(1) to decide whether the
     * capture button may appear in the Advance and MediumFlip modes. Like cardSeen, it is not
     * cleared by Repeat or showStep.
     */
    public boolean cardFlipped = false;

    /**
     * Outputs of Core.process, written only by the Next handler when SDKConfig.isEnableWatermark
     * is true. Either one may be null if processing returned nothing.
     */
    public Core.Result fullResult;
    public Core.Result previewResult;
    /**
     * Copies made in onImagesCaptured, separate from the caller's bitmaps, which are recycled
     * there. They last until releaseBitmaps runs from Repeat or onDestroy, so they outlive
     * onDestroyView.
     */
    public Bitmap fullBitmap;
    public Bitmap previewBitmap;
    /**
     * Receives the two images when Next is pressed. When it is null, the images are still saved to
     * files but not forwarded.
     */
    public BitmapListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_front, container, false);

        // Marks the base fragment's UI state as the front screen before any view is bound.
        currentUiState = UIFragmentEnum.FRONT.getValue();

        // init UI component
        resultContainer = view.findViewById(R.id.result_container);
        focusLayout = view.findViewById(R.id.focus_layout);
        previewLayout = view.findViewById(R.id.preview_layout);
        blendedLayout = view.findViewById(R.id.blendedLayout);
        cameraFocusView = view.findViewById(R.id.viewCameraFocus);
        guideImageText = view.findViewById(R.id.tvGuildImage);
        guideLayout = view.findViewById(R.id.guideLayout);
        guideTopText = view.findViewById(R.id.tvGuideTop);
        forceExitButton = view.findViewById(R.id.btnForceExit);
        backButton = view.findViewById(R.id.btnBack);
        guideBottomText = view.findViewById(R.id.tvGuideBottom);
        captureButton = view.findViewById(R.id.btnCapture);
        tradeMarkLayout = view.findViewById(R.id.llTradeMark);
        listButton = view.findViewById(R.id.btnList);
        frameLayout = view.findViewById(R.id.frame_layout);
        documentResultAnimation = view.findViewById(R.id.animationDocumentResult);
        // Raises the result animation above its siblings in z-order. It then registers a
        // COLOR_FILTER callback on every layer matched by the "**" wildcard, and that callback
        // returns null on each frame instead of a filter.
        documentResultAnimation.bringToFront();
        documentResultAnimation.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new LottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return null;
                    }
                }
        );
        cameraResultLayout = view.findViewById(R.id.viewCameraResult);
        topResultText = view.findViewById(R.id.tvTopResult);
        // Hidden from the start. Only step 2 turns it on, and only for identity, chip and military
        // cards.
        topResultText.setVisibility(View.GONE);
        repeatButton = view.findViewById(R.id.btnRepeat);
        capturedImage = view.findViewById(R.id.imgCaptured);
        descriptionText = view.findViewById(R.id.tv_description);
        nextButton = view.findViewById(R.id.btnNext);
        ovalUnderstandText = view.findViewById(R.id.text_oval_understand);
        repeatText = view.findViewById(R.id.textRepeat);
        stopTradeMarkLayout = view.findViewById(R.id.llTradeMarkStop);
        nextChoiceText = view.findViewById(R.id.txtChooseNext);
        repeatChoiceText = view.findViewById(R.id.txtChooseRepeat);
        topLeftOverlay = view.findViewById(R.id.overlay_top_left);
        topRightOverlay = view.findViewById(R.id.overlay_top_right);
        bottomLeftOverlay = view.findViewById(R.id.overlay_bottom_left);
        bottomRightOverlay = view.findViewById(R.id.overlay_bottom_right);
        feedbackLayout = view.findViewById(R.id.rlFeedback);
        feedbackText = view.findViewById(R.id.txtFeedback);
        feedbackAnimation = view.findViewById(R.id.animationFeedback);
        // Raises the feedback text above its siblings in z-order so it draws over them.
        feedbackText.bringToFront();

        Context context = requireContext();
        // Sizes the scanner frame from the screen: the width is the screen width minus one margin,
        // and the height is 0.67 of that width scaled by the screen's height-to-width ratio
        // divided by 1.78. Example: a 1080x2400 screen with a 36 px margin gives width 1044, ratio
        // (2400/1080)/1.78 ≈ 1.248, and height 1044 × 0.67 × 1.248 ≈ 873 px.
        float wantedMargin = getResources().getDimensionPixelSize(R.dimen._13sdp);
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The cast truncates to whole pixels, so the height below is computed from an integer
        // width.
        float wantedWidth = (int) (screenWidth - wantedMargin);
        DisplayMetrics metrics = requireContext().getResources().getDisplayMetrics();
        float aspectRatio = ((float) metrics.heightPixels / metrics.widthPixels) / 1.78f;
        float wantedHeight = wantedWidth * 0.67f * aspectRatio;
        scannerWrapper = view.findViewById(R.id.scanner_wrapper);

        // findViewById returns null when the inflated layout has no such id. In that case sizing
        // is skipped here, and resizeViews later passes the null to setViewWidth, which ignores
        // it.
        if (scannerWrapper != null) {
            ViewGroup.LayoutParams params = scannerWrapper.getLayoutParams();
            params.width = (int) wantedWidth;
            params.height = (int) wantedHeight;
            scannerWrapper.setLayoutParams(params);
            scannerWrapper.requestLayout();
        }

        // Logo sizes come from integer resources in dp. An image is loaded only when
        // SDKConfig.logo is non-empty; otherwise the layouts keep their default content.
        if (!requireContext().getResources().getBoolean(R.bool.usedLogoEKYC)) {
            // INVISIBLE rather than GONE keeps the logo's space in the layout, so the surrounding
            // views do not shift.
            tradeMarkLayout.setVisibility(View.INVISIBLE);
            stopTradeMarkLayout.setVisibility(View.INVISIBLE);
        } else {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            stopTradeMarkLayout.setVisibility(View.VISIBLE);
            tradeMarkLayout.getLayoutParams().width = BitmapUtils.dpToPx(requireContext().getResources().getInteger(R.integer.widthLogoBrandEKYC));
            tradeMarkLayout.getLayoutParams().height = BitmapUtils.dpToPx(requireContext().getResources().getInteger(R.integer.heightLogoBranchEKYC));
            stopTradeMarkLayout.getLayoutParams().width = BitmapUtils.dpToPx(requireContext().getResources().getInteger(R.integer.widthLogoBrandEKYC));
            stopTradeMarkLayout.getLayoutParams().height = BitmapUtils.dpToPx(requireContext().getResources().getInteger(R.integer.heightLogoBranchEKYC));

            if (!BitmapUtils.isEmpty(SDKConfig.logo)) {
                BitmapUtils.loadLogo(tradeMarkLayout, getActivity(), SDKConfig.logo);
                BitmapUtils.loadLogo(stopTradeMarkLayout, getActivity(), SDKConfig.logo);
            }
        }

        // FIRST shows only the exit button and SECOND shows only the back button. Any other
        // configured value leaves both at their layout defaults. showStep makes the same choice
        // again for steps 1 and 2.
        if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SolutionHeaderBarEnum.FIRST.getValue()) {
            backButton.setVisibility(View.GONE);
            forceExitButton.setVisibility(View.VISIBLE);
        } else if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SolutionHeaderBarEnum.SECOND.getValue()) {
            backButton.setVisibility(View.VISIBLE);
            forceExitButton.setVisibility(View.GONE);
        }

        // Without textures, the root frame gets the transparent colour in place of its layout
        // background.
        if (!requireContext().getResources().getBoolean(R.bool.usedTexturesUnderBackground)) {
            frameLayout.setBackgroundResource(R.color.colorEkycTransparent);
        }

        // Must run after every view above is bound, because step 1 touches the guide texts, the
        // buttons and the result layout.
        showStep(1);
        // Touches on the focus view are consumed whenever a host activity exists: every action,
        // ACTION_DOWN included, returns true after performClick. With no host, the event is left
        // unhandled so it can reach other views.
        cameraFocusView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.performClick();
                BaseEkycActivity activity = getHostActivity();
                if (activity != null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        return true;
                    }

                    return true;
                }
                return false;
            }
        });

        // All five buttons share clickListener, which dispatches on the view id.
        captureButton.setOnClickListener(clickListener);
        forceExitButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        repeatButton.setOnClickListener(clickListener);

        // get size screen
        scanner = view.findViewById(R.id.scanner);

        // From Lollipop on, this listener repeats onResume's tablet sizing each time the scanner's
        // view tree finishes a layout. It is not removed, so it runs again on every layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (scanner != null) {
                scanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        BaseEkycActivity activity = getHostActivity();
                        if (activity != null) {
                            FrameAnalyzer analyzer = activity.frameAnalyzer;
                            if (analyzer != null) {
                                if (activity.getResources().getBoolean(R.bool.isTablet)) {
                                    if (analyzer.ready) {
                                        resizeViews(analyzer);
                                    } else {
                                        // readyListener is a single field, so this assignment
                                        // replaces any listener set earlier, including one set
                                        // from onResume.
                                        analyzer.readyListener = new ReadyListener() {
                                            @Override
                                            public void onReady() {
                                                resizeViews(analyzer);
                                            }
                                        };
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the view references once the view is torn down. The bitmap copies are kept because
        // the fragment instance can outlive its view; they are released in onDestroy.
        super.onDestroyView();
        this.resultContainer = null;
        this.blendedLayout = null;
        this.forceExitButton = null;
        this.backButton = null;
        this.guideBottomText = null;
        this.captureButton = null;
        this.tradeMarkLayout = null;
        this.stopTradeMarkLayout = null;
        this.frameLayout = null;
        this.documentResultAnimation = null;
        this.cameraResultLayout = null;
        this.repeatButton = null;
        this.capturedImage = null;
        this.descriptionText = null;
        this.nextButton = null;
        this.nextChoiceText = null;
        this.repeatChoiceText = null;
        this.topLeftOverlay = null;
        this.topRightOverlay = null;
        this.bottomLeftOverlay = null;
        this.bottomRightOverlay = null;
        this.feedbackLayout = null;
        this.feedbackAnimation = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width sizing applies to tablets only. If the analyzer already has its preview size, the
        // views are sized now; otherwise sizing waits for the analyzer's onReady callback. Phones
        // keep the widths from the layout and onCreateView.
        BaseEkycActivity activity = getHostActivity();
        if (activity != null) {
            FrameAnalyzer analyzer = activity.frameAnalyzer;
            if (analyzer != null) {
                if (activity.getResources().getBoolean(R.bool.isTablet)) {
                    if (analyzer.ready) {
                        resizeViews(analyzer);
                    } else {
                        analyzer.readyListener = new ReadyListener() {
                            @Override
                            public void onReady() {
                                resizeViews(analyzer);
                            }
                        };
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the stored copies before the base teardown. releaseBitmaps nulls the fields, so
        // a later call finds nothing to recycle.
        releaseBitmaps();
        super.onDestroy();
    }

    /**
     * Matches four containers to the analyzer's preview width. Example: a preview width of 1080,
     * with dpToPx(64) giving 176 px, sets preview and focus to 1080, the scanner wrapper to 1080 +
     * 16 = 1096, and the result container to 1080 − 176 = 904. The 16 is added as raw pixels and
     * is not converted from dp.
     */
    public final void resizeViews(FrameAnalyzer analyzer) {
        int padding = BitmapUtils.dpToPx(64);
        int scannerPadding = 16;
        Size size = analyzer.previewSize; // get resolution of preview

        // previewSize may still be null; the fallback keeps the layout's match-parent behaviour
        // for all four views.
        int width = size != null
                ? size.getWidth()
                : LinearLayout.LayoutParams.MATCH_PARENT;

        // When there is no size, both derived widths stay MATCH_PARENT, because adding 16 to or
        // subtracting padding from -1 would produce a pixel width instead of the match-parent
        // flag.
        int wantedPackageWidth = size != null ? width - padding : width;
        int wantedScannerWidth = size != null ? width + scannerPadding : width;

        setViewWidth(this.previewLayout, width);
        setViewWidth(this.focusLayout, width);
        setViewWidth(this.scannerWrapper, wantedScannerWidth);
        setViewWidth(this.resultContainer, wantedPackageWidth);
    }

    /**
     * Builds the fragment with an empty arguments bundle; nothing in this class reads its
     * arguments.
     */
    public static FrontCaptureFragment newInstance() {
        Bundle args = new Bundle();
        FrontCaptureFragment fragment = new FrontCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by the Next button with the full image first and the preview second. With
     * watermarking on, these are the processed images; otherwise they are this fragment's own
     * fullBitmap and previewBitmap.
     */
    public interface BitmapListener {
        void onImages(Bitmap fullImage, Bitmap previewImage);
    }

    /**
     * Switches between the live guide (1) and the captured preview (2); any other value does
     * nothing. Each step writes SDKConfig.stepId and lastStep, so the shared config records the
     * step last shown. It is called on the UI thread from onCreateView, from the Repeat button and
     * from the runnable in onImagesCaptured.
     */
    public final void showStep(int step) {
        switch (step) {
            case 1:
                SDKConfig.stepId = StepIdEnum.FRONT_SCREEN.getValue();
                SDKConfig.lastStep = LastStepEnum.Capture_Front.getValue();

                // Next stays disabled until a capture reaches step 2, which enables it again.
                nextButton.setEnabled(false);
                blendedLayout.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);

                if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SolutionHeaderBarEnum.FIRST.getValue()) {
                    forceExitButton.setVisibility(View.VISIBLE);
                } else if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SolutionHeaderBarEnum.SECOND.getValue()) {
                    backButton.setVisibility(View.VISIBLE);
                }

                // The texts depend on SDKConfig.documentType. A type outside these five branches
                // keeps whatever text the views already hold. Every branch uses the one-argument
                // Html.fromHtml below API level N and FROM_HTML_MODE_COMPACT from N on.
                if (SDKConfig.documentType == DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                    this.guideImageText.setText(getString(R.string.ekyc_capture_front_card));

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card)));
                        this.guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_truoc_cmt)));
                    } else {
                        this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        this.guideTopText.setText(Html.fromHtml(getString(R.string.str_mat_truoc_cmt), Html.FROM_HTML_MODE_COMPACT));
                    }

                    // handle actions
                    nextChoiceText.setText(getString(R.string.ekyc_choose_capture_rear));
                    repeatChoiceText.setText(getString(R.string.ekyc_choose_repeat));
                } else if (SDKConfig.documentType == DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue()) {
                    this.guideImageText.setText(getString(R.string.ekyc_capture_front_card));

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card)));
                        this.guideTopText.setText(Html.fromHtml(getString(R.string.str_ccgc)));
                    } else {
                        this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        this.guideTopText.setText(Html.fromHtml(getString(R.string.str_ccgc), Html.FROM_HTML_MODE_COMPACT));
                    }

                    // handle actions
                    nextChoiceText.setText(getString(R.string.ekyc_choose_capture_rear));
                    repeatChoiceText.setText(getString(R.string.ekyc_choose_repeat));
                } else if (SDKConfig.documentType == DocumentTypeEnum.MILITARY_CARD.getValue()) {
                    this.guideImageText.setText(getString(R.string.ekyc_capture_front_card));

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.guideBottomText.setText(
                                Html.fromHtml(getString(R.string.guide_for_capturing_id_card))
                        );
                        this.guideTopText.setText(
                                Html.fromHtml(getString(R.string.str_mat_truoc_cmt_quandoi))
                        );
                    } else {
                        this.guideBottomText.setText(
                                Html.fromHtml(
                                    getString(R.string.guide_for_capturing_id_card),
                                        Html.FROM_HTML_MODE_COMPACT
                                )
                        );
                        this.guideTopText.setText(Html.fromHtml(
                                getString(R.string.str_mat_truoc_cmt_quandoi),
                                Html.FROM_HTML_MODE_COMPACT
                        ));
                    }

                    // handle actions
                    nextChoiceText.setText(getString(R.string.ekyc_choose_capture_rear));
                    repeatChoiceText.setText(getString(R.string.ekyc_choose_repeat));
                } else if (SDKConfig.documentType == DocumentTypeEnum.PASSPORT.getValue()) {
                    // Passport and driver licence clear the image caption, and their next choice
                    // points to OCR instead of the rear side.
                    this.guideImageText.setText("");

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_passport)));
                        this.guideTopText.setText(Html.fromHtml(getString(R.string.str_thong_tin_ho_chieu)));
                    } else {
                        this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_passport), Html.FROM_HTML_MODE_COMPACT));
                        this.guideTopText.setText(Html.fromHtml(getString(R.string.str_thong_tin_ho_chieu), Html.FROM_HTML_MODE_COMPACT));
                    }

                    // handle actions
                    nextChoiceText.setText(getString(R.string.ekyc_choose_next_to_ocr));
                    repeatChoiceText.setText(getString(R.string.ekyc_choose_repeat));
                } else if (SDKConfig.documentType == DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                    this.guideImageText.setText("");

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card)));
                        this.guideTopText.setText(Html.fromHtml(getString(R.string.str_thong_tin_driver)));
                    } else {
                        this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        this.guideTopText.setText(Html.fromHtml(getString(R.string.str_thong_tin_driver), Html.FROM_HTML_MODE_COMPACT));
                    }

                    // handle actions
                    nextChoiceText.setText(getString(R.string.ekyc_choose_next_to_ocr));
                    repeatChoiceText.setText(getString(R.string.ekyc_choose_repeat));
                }

                // In Advance and MediumFlip modes, manual capture stays hidden until onCardMessage
                // has seen CARD_FLIPPING_DONE. Once cardFlipped is true, the flipped-card guide
                // replaces the bottom text set above. Other modes show the button at once.
                // setResultState(true) can also show it later.
                if (SDKConfig.validateDocumentType == TypeValidateDocument.Advance.getValue() ||
                        SDKConfig.validateDocumentType == TypeValidateDocument.MediumFlip.getValue()) {
                    captureButton.setVisibility(View.GONE);
                    if (cardFlipped) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card_flipped), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card_flipped)));
                        }
                        captureButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    captureButton.setVisibility(View.VISIBLE);
                }

                // Step 1 hides the list button and the result panel that step 2 shows.
                listButton.setVisibility(View.GONE);
                cameraResultLayout.setVisibility(View.GONE);
                break;
            case 2:
                SDKConfig.stepId = StepIdEnum.PREVIEW_FRONT_SCREEN.getValue();
                SDKConfig.lastStep = LastStepEnum.Preview_Front.getValue();

                // The preview step enables Next, starts the result animation on each entry and
                // clears both guides, so the captured image and description take their place.
                nextButton.setEnabled(true);
                documentResultAnimation.playAnimation();

                this.guideTopText.setText("");
                this.guideBottomText.setText("");

                captureButton.setVisibility(View.GONE);
                listButton.setVisibility(View.VISIBLE);

                // Hides whichever header button step 1 showed for the configured header style.
                if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SolutionHeaderBarEnum.FIRST.getValue()) {
                    forceExitButton.setVisibility(View.GONE);
                } else if (requireContext().getResources().getInteger(R.integer.solutionEKYCHeaderBar) == SolutionHeaderBarEnum.SECOND.getValue()) {
                    backButton.setVisibility(View.GONE);
                }

                // Identity and chip cards share one front description; like military cards, they
                // show the top result text and prompt for the rear side. Passport and driver
                // licence hide the top text and prompt for the next step instead.
                if (SDKConfig.documentType == DocumentTypeEnum.IDENTITY_CARD.getValue() || SDKConfig.documentType == DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_id_card, getString(R.string.ekyc_front))));
                    } else {
                        this.descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_id_card, getString(R.string.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    }

                    topResultText.setVisibility(View.VISIBLE);
                    ovalUnderstandText.setText(getResources().getString(R.string.ekyc_capture_rear_card));
                } else if (SDKConfig.documentType == DocumentTypeEnum.MILITARY_CARD.getValue()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.descriptionText.setText(
                                Html.fromHtml(
                                getString(R.string.description_capturing_military_card, getString(R.string.ekyc_front))
                                )
                        );
                    } else {
                        this.descriptionText.setText(
                                Html.fromHtml(
                                        getString(R.string.description_capturing_military_card, getString(R.string.ekyc_front)),
                                        Html.FROM_HTML_MODE_COMPACT
                                )
                        );
                    }

                    topResultText.setVisibility(View.VISIBLE);
                    ovalUnderstandText.setText(getResources().getString(R.string.ekyc_capture_rear_card));
                } else if (SDKConfig.documentType == DocumentTypeEnum.PASSPORT.getValue()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_passport)));
                    } else {
                        this.descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_passport), Html.FROM_HTML_MODE_COMPACT));
                    }

                    topResultText.setVisibility(View.GONE);
                    ovalUnderstandText.setText(getResources().getString(R.string.ekyc_next));
                } else if (SDKConfig.documentType == DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_driver, getString(R.string.ekyc_front))));
                    } else {
                        this.descriptionText.setText(Html.fromHtml(getString(R.string.description_capturing_driver, getString(R.string.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    }

                    topResultText.setVisibility(View.GONE);
                    ovalUnderstandText.setText(getResources().getString(R.string.ekyc_next));
                }

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    this.repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat)));
                } else {
                    this.repeatText.setText(Html.fromHtml(getString(R.string.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
                }

                capturedImage.setVisibility(View.VISIBLE);
                cameraResultLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Any message other than NO_CARD and CARD_FLIPPING_DONE replaces the bottom guide with the
     * flipped-card text. Only CARD_FLIPPING_DONE sets cardFlipped and shows the capture button,
     * and showStep(1) honours that flag on a later return to step 1. The views are touched
     * directly, so this must be called on the UI thread.
     */
    public void onCardMessage(MESSAGE message) {
        if (message != NO_CARD && message != CARD_FLIPPING_DONE) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card_flipped), Html.FROM_HTML_MODE_COMPACT));
            } else {
                this.guideBottomText.setText(Html.fromHtml(getString(R.string.guide_for_capturing_id_card_flipped)));
            }
        }

        if (message == CARD_FLIPPING_DONE) {
            cardFlipped = true;
            captureButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drives the feedback banner from analyzer messages. Until a card has been seen once, NO_CARD
     * is ignored so the first screen keeps its initial guide. After that, NO_CARD produces a
     * warning. A false valid flag always shows the capture-front warning and skips the specific
     * hint.
     */
    public void handleCardState(MESSAGE message, boolean valid) {
        // Returns quietly when there is no host, since every branch below reads host resources for
        // its title.
        if (getHostActivity() == null) {
            return;
        }

        // Worked cases: a first NO_CARD returns with nothing shown. A first CARD_BLUR with valid
        // false sets cardSeen and shows the capture-front warning. A first CARD_BLUR with valid
        // true sets cardSeen and falls through to the blur hint. A later NO_CARD with valid true
        // shows the front title as a warning. So NO_CARD never reaches showCardHint.
        if (!cardSeen) {
            if (message == NO_CARD) {
                return;
            } else {
                cardSeen = true;
                if (!valid) {
                    setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_capture_front_card));
                    setResultState(false);
                    return;
                }
            }
        } else {
            if (!valid) {
                setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_capture_front_card));
                setResultState(false);
                return;
            } else {
                if (message == NO_CARD) {
                    setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_front));
                    setResultState(false);
                    return;
                }
            }
        }

        // show hint
        showCardHint(message);
    }

    /**
     * Proceeds only when BitmapUtils.areImagesInvalid rejects neither bitmap. Otherwise nothing
     * happens, and the inputs are neither copied nor recycled.
     */
    public void onImagesCaptured(Bitmap fullImage, Bitmap previewImage) {
        if (!BitmapUtils.areImagesInvalid(fullImage, previewImage)) {
            // Bitmap.copy makes a new, immutable ARGB_8888 bitmap, so the stored preview does not
            // share pixels with the caller's bitmap.
            this.previewBitmap = previewImage.copy(Bitmap.Config.ARGB_8888, false);
            // Basic and MediumFlip modes run the native validator on the preview copy. On
            // rejection, the analyzer is reset and a retry dialog is shown. The method then
            // returns before fullBitmap is copied or the inputs are recycled, leaving the new
            // preview copy in previewBitmap.
            if (SDKConfig.validateDocumentType == TypeValidateDocument.Basic.getValue() || SDKConfig.validateDocumentType == TypeValidateDocument.MediumFlip.getValue()) {
                CardConfig config = new CardConfig(false, 0);
                if (!CardWrapper.validate(this.previewBitmap, config)) {
                    BaseEkycActivity activity = getHostActivity();
                    if (activity == null) {
                        return;
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.frameAnalyzer.reset(true);
                        }

                        DialogUtils.showRetryDialog(activity);
                    }

                    return;
                }
            }

            // Copied only after validation passes, so a rejected frame never gets a full copy.
            this.fullBitmap = fullImage.copy(Bitmap.Config.ARGB_8888, false);

            // getActivity returns null once the fragment is detached. Step 2 is then not shown,
            // but the copies are still stored and the inputs recycled.
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                // The posted runnable reads the previewBitmap field, not previewImage. The parameter
                // is recycled a few lines below, possibly before the runnable gets to run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStep(2);
                        capturedImage.setImageBitmap(previewBitmap);
                    }
                });
            }

            // Both inputs are recycled once the copies exist, so callers must not use them after
            // this call returns.
            fullImage.recycle();
            previewImage.recycle();
        }
    }

    /**
     * Changes only the width and keeps the view's height and other params. A null view is ignored,
     * which covers a layout without scannerWrapper.
     */
    public final void setViewWidth(View view, int width) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it. Both states hide the bottom
     * guide and show the feedback banner with white text. Success tints the four corner overlays
     * and the feedback animation with the animation colour; failure uses the warning colour.
     * SRC_ATOP colours only the pixels the animation actually draws.
     */
    public final void setResultState(final boolean isSuccess) {
        if (getHostActivity() == null) {
            return;
        }

        getHostActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    guideBottomText.setVisibility(View.GONE);
                    feedbackLayout.setVisibility(View.VISIBLE);

                    if (isSuccess) {
                        feedbackText.setTextColor(getResources().getColor(R.color.colorEkycWhite));

                        bottomRightOverlay.setColorFilter(getResources().getColor(R.color.colorEKYCAnimation));
                        topRightOverlay.setColorFilter(getResources().getColor(R.color.colorEKYCAnimation));
                        topLeftOverlay.setColorFilter(getResources().getColor(R.color.colorEKYCAnimation));
                        bottomLeftOverlay.setColorFilter(getResources().getColor(R.color.colorEKYCAnimation));

                        // Shown even in Advance or MediumFlip before a flip, because this branch
                        // does not check cardFlipped.
                        captureButton.setVisibility(View.VISIBLE);

                        feedbackAnimation.addValueCallback(
                                new KeyPath("**"),
                                LottieProperty.COLOR_FILTER,
                                new SimpleLottieValueCallback() {
                                    @Override
                                    public Object getValue(LottieFrameInfo frameInfo) {
                                        // The colour is resolved on each frame callback through
                                        // requireContext, which throws IllegalStateException if
                                        // the fragment is no longer attached.
                                        int color = ContextCompat.getColor(requireContext(), R.color.colorEKYCAnimation);
                                        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                        );
                    } else {
                        feedbackText.setTextColor(getResources().getColor(R.color.colorEkycWhite));
                        // A warning state always hides manual capture until a later success shows
                        // it again.
                        captureButton.setVisibility(View.GONE);

                        bottomRightOverlay.setColorFilter(getResources().getColor(R.color.colorWarningCard));
                        topRightOverlay.setColorFilter(getResources().getColor(R.color.colorWarningCard));
                        topLeftOverlay.setColorFilter(getResources().getColor(R.color.colorWarningCard));
                        bottomLeftOverlay.setColorFilter(getResources().getColor(R.color.colorWarningCard));

                        feedbackAnimation.addValueCallback(
                                new KeyPath("**"),
                                LottieProperty.COLOR_FILTER,
                                new SimpleLottieValueCallback() {
                                    @Override
                                    public Object getValue(LottieFrameInfo frameInfo) {
                                        int color = ContextCompat.getColor(requireContext(), R.color.colorWarningCard);
                                        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                        );
                   }
                }
            }
        );
    }

    /**
     * Maps each problem message to its title and a warning state, checked in this order.
     * CARD_LEFT, CARD_TOP, CARD_RIGHT and CARD_BOTTOM all share the wobbly title. Any other
     * message gets the ready title and the success state. It calls getHostActivity() without a
     * null check and relies on handleCardState having checked it.
     */
    public final void showCardHint(MESSAGE message) {
        if (message == CARD_BLUR) {
            setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_card_blur));
            setResultState(false);
            return;
        }

        if (message == CARD_NEAR) {
            setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_card_near));
            setResultState(false);
            return;
        }

        if (message == CARD_FAR) {
            setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_card_far));
            setResultState(false);
            return;
        }

        if (message == CARD_TILT) {
            setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_card_tilt));
            setResultState(false);
            return;
        }

        if (message == CARD_LEFT) {
            setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_wobbly));
            setResultState(false);
            return;
        }

        if (message == CARD_TOP) {
            setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_wobbly));
            setResultState(false);
            return;
        }

        if (message == CARD_RIGHT) {
            setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_wobbly));
            setResultState(false);
            return;
        }

        if (message == CARD_BOTTOM) {
            setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_wobbly));
            setResultState(false);
            return;
        }

        setTitle(getHostActivity().getResources().getString(R.string.ekyc_title_ready));
        setResultState(true);
    }

    /**
     * The final title is captured by the posted runnable and written on the UI thread. With no
     * host activity, the title is dropped.
     */
    public final void setTitle(final String title) {
        if (getHostActivity() == null) {
            return;
        }

        getHostActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    feedbackText.setText(title);
                }
            }
        );
    }

    /**
     * One listener serves every button and dispatches on the view id. When isClickLocked reports a
     * lock, the tap is ignored entirely, including the onViewClicked call at the end.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isClickLocked()) {
                return;
            }

            int id = view.getId();
            if (id == R.id.btnCapture) {
                BaseEkycActivity activity = getHostActivity();
                if (activity != null) {
                    // On Camera2 devices, captureFrame runs on a new thread instead of the UI
                    // thread. Other devices call the legacy camera's takePicture.
                    if (BitmapUtils.isCamera2Supported()) {
                        new Thread(activity.frameAnalyzer::captureFrame).start();
                    } else {
                        activity.legacyCamera.takePicture(false);
                    }
                }
            } else if (id == R.id.btnNext) {
                // Disabled first, so repeated taps do nothing until a later showStep(2) enables it
                // again.
                nextButton.setEnabled(false);

                if (SDKConfig.isEnableWatermark) {
                    // Both copies go through Core.process as arrays. The full result's getTk()
                    // fills SDKConfig.secretKey only while that key is still empty, so the first
                    // processed full image sets it.
                    previewResult = Core.process(BitmapUtils.toArray(previewBitmap));
                    fullResult = Core.process(BitmapUtils.toArray(fullBitmap));

                    if (BitmapUtils.isEmpty(SDKConfig.secretKey) && fullResult != null) {
                        SDKConfig.secretKey = fullResult.getTk();
                    }

                    // The results are turned back into bitmaps only when both exist. Files are
                    // written only if areImagesInvalid accepts the pair, but the listener gets the
                    // pair either way. If either result is null, nothing is saved or forwarded.
                    if (previewResult != null && fullResult != null) {
                        Bitmap fullImage = BitmapUtils.toBitmap(fullResult.getArray());
                        Bitmap previewImage = BitmapUtils.toBitmap(previewResult.getArray());

                        if (!BitmapUtils.areImagesInvalid(previewImage, fullImage)) {
                            FileUtils.saveBitmap(getContext(), previewImage, "front_preview");
                            FileUtils.saveBitmap(getContext(), fullImage, "front_full");
                        }

                        if (listener != null) {
                            listener.onImages(fullImage, previewImage);
                        }
                    }
                } else {
                    // Without watermarking, the stored copies are saved and handed on as they are.
                    // The listener therefore receives the same objects that releaseBitmaps later
                    // recycles on Repeat or onDestroy.
                    FileUtils.saveBitmap(getActivity(), previewBitmap, "front_preview");
                    FileUtils.saveBitmap(getActivity(), fullBitmap, "front_full");

                    if (listener != null) {
                        listener.onImages(fullBitmap, previewBitmap);
                    }
                }

                // For passport and driver licence with stopCameraAfterFront set, scanning stops
                // before the reset below.
                if ((SDKConfig.documentType == DocumentTypeEnum.PASSPORT.getValue() || SDKConfig.documentType == DocumentTypeEnum.DRIVER_LICENSE.getValue()) && SDKConfig.stopCameraAfterFront) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BaseEkycActivity activity = getHostActivity();
                        activity.frameAnalyzer.stopScanning();
                    }
                }

                // On every Next from Lollipop on, the analyzer is reset first and its scanStep is
                // assigned 1 after the reset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BaseEkycActivity activity = getHostActivity();
                    activity.frameAnalyzer.reset(true);

                    activity.frameAnalyzer.scanStep = 1;
                }
            } else if (id == R.id.btnRepeat) {
                // Recycles and clears both copies before the analyzer reset and the return to step
                // 1, so the next capture starts with no stored images.
                releaseBitmaps();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BaseEkycActivity activity = getHostActivity();
                    activity.frameAnalyzer.reset(true);
                }

                showStep(1);
            } else if (id == R.id.btnForceExit || id == R.id.btnBack) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof BaseEkycActivity) {
                        ((BaseEkycActivity) activity).onBackPressed();
                    }
                }
            }

            // Runs for every unlocked click, after the branch for its id.
            onViewClicked(view);
        }
    };

    /**
     * Recycles each stored copy that BitmapUtils.isEmpty reports as present, then nulls the field.
     * A second call therefore skips both, and onImagesCaptured can store fresh copies.
     */
    public final void releaseBitmaps() {
        // release bitmaps
        if (!BitmapUtils.isEmpty(fullBitmap)) {
            fullBitmap.recycle();
            fullBitmap = null;
        }

        if (!BitmapUtils.isEmpty(previewBitmap)) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }
}
