package ekyc.listener;

import ai.icenter.face3d.native_lib.Utils;

/**
 * What the card camera sees: a hint for the card in view (side 0 front, 1 rear), or TIME_EXCEED
 * when no capture came in time.
 */
public interface CardStateListener {
    void onDocumentMessage(Utils.MESSAGE message, boolean valid, int side);
}
