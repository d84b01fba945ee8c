/*
 * Checks that a Single run through ProgressService's transformer keeps a ProgressDialog on screen
 * until the Single succeeds, then dismisses it and passes the value through unchanged. The
 * SingleSubject lets the test choose when the call answers.
 */
package vn.wellaren.core.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.SingleSubject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressServiceTest {
    @Test
    public void dialogShowsWhileTheCallRunsAndGoesWhenItAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SingleSubject<String> call = SingleSubject.create();

        TestObserver<String> result = call.compose(new ProgressService(activity).<String>applySingleLoading()).test();
        // Runs what is queued on the main looper, so a show posted there has happened before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        call.onSuccess("settings");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        result.assertValue("settings");
    }
}
