package face3d.camera;

import ekyc.BaseFragment;

/**
 * Progress screen of the face capture; the identity flow creates one and does not show it.
 */
public class ProgressFragment extends BaseFragment {
}
