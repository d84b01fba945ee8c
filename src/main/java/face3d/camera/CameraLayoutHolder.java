/*
 * Inflates the oval face layout, marks the UI state as portrait, wires Back to the host's
 * onBackPressed, and shows stage 0. setProgress records the stage and writes SDKConfig's step ids,
 * and showMessage turns face hints into strings. Both check their view fields for null, so a call
 * made before the view exists only updates the stage and the ids.
 */
package face3d.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ai.icenter.face3d.native_lib.Utils;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum;

import ekyc.BaseFragment;
import ekyc.listener.FlowListener;

/**
 * The screen over the 3D face camera: the oval frame, the step guide (far face, near face, done)
 * and the hint for the face in view. The camera sizes its panels to the preview.
 */
public class CameraLayoutHolder extends BaseFragment {
    public FlowListener listener;
    public View topPanel, cameraFrame, bottomPanel, guideView, captureButtonContainer, hintText;
    public TextView guideText, messageText;
    public int stage = 0;

    public static CameraLayoutHolder newInstance() {
        CameraLayoutHolder fragment = new CameraLayoutHolder();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ekyc_face_oval, container, false);
        currentUiState = SDKEnum.UIFragmentEnum.PORTRAIT.getValue();
        topPanel = view.findViewById(R.id.topPanel);
        cameraFrame = view.findViewById(R.id.cameraFrame);
        bottomPanel = view.findViewById(R.id.bottomPanel);
        guideView = view.findViewById(R.id.guideView);
        captureButtonContainer = view.findViewById(R.id.captureButtonContainer);
        hintText = view.findViewById(R.id.hintText);
        guideText = view.findViewById(R.id.tvFaceGuide);
        messageText = view.findViewById(R.id.tvFaceMessage);
        view.findViewById(R.id.btnBack).setOnClickListener(v -> {
            // Back does nothing while clicks are locked or no host is attached; onViewClicked runs
            // only after the back press.
            if (!isClickLocked() && getHostActivity() != null) {
                getHostActivity().onBackPressed();
                onViewClicked(v);
            }
        });
        setProgress(0);
        return view;
    }

    /** Stage 0 asks for the far face, 1 (far photo taken) for the near face, 2 is done. */
    public void setProgress(int stage) {
        this.stage = stage;
        if (stage == 0) {
            SDKConfig.stepId = SDKEnum.StepIdEnum.CHECK_OVAL_FAR.getValue();
            SDKConfig.lastStep = SDKEnum.LastStepEnum.Authen_Far_Face.getValue();
        } else if (stage == 1) {
            SDKConfig.stepId = SDKEnum.StepIdEnum.CHECK_OVAL_NEAR.getValue();
            SDKConfig.lastStep = SDKEnum.LastStepEnum.Authen_Near_Face.getValue();
        } else {
            // Any stage from 2 up counts as done; lastStep keeps the value of the last stage that
            // set it.
            SDKConfig.stepId = SDKEnum.StepIdEnum.DONE_OVAL.getValue();
        }
        if (guideText != null) {
            guideText.setText(stage == 0 ? R.string.ekyc_face_far : stage == 1 ? R.string.ekyc_face_near : R.string.ekyc_face_done);
            // The hint is cleared on every stage change, so an old message does not carry over.
            messageText.setText("");
        }
    }

    public void showMessage(Utils.MESSAGE message) {
        if (messageText == null) {
            return;
        }
        if (message == Utils.MESSAGE.NO_FACE) {
            messageText.setText(R.string.ekyc_face_none);
        } else if (message == Utils.MESSAGE.FACE_FAR) {
            messageText.setText(R.string.ekyc_face_move_closer);
        } else if (message == Utils.MESSAGE.FACE_NEAR) {
            messageText.setText(R.string.ekyc_face_move_back);
        } else {
            // NO_FACE, FACE_FAR and FACE_NEAR have their own hints; any other message clears the
            // text.
            messageText.setText("");
        }
    }
}
