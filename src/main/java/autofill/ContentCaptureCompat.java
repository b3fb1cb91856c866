/*
 * Version-gated access to a view's autofill id, its content-capture session and its
 * content-capture importance flag. Each public method checks the SDK level first and returns null
 * or does nothing on older releases: below 26 for the id, 29 for the session and 30 for
 * importance. Each nested class holds one direct platform call, reached only after those checks.
 */
package autofill;

import android.os.Build;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

public abstract class ContentCaptureCompat {

    public abstract static class ImportanceApi {
        public static void setImportantForContentCapture(View view, int mode) {
            view.setImportantForContentCapture(mode);
        }
    }

    public abstract static class ViewSessionApi {
        public static ContentCaptureSession getContentCaptureSession(View view) {
            return view.getContentCaptureSession();
        }
    }

    public abstract static class AutofillIdApi {
        public static AutofillId getAutofillId(View view) {
            return view.getAutofillId();
        }
    }

    public static AutofillIdWrapper getSessionWrapper(View view) {
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        return AutofillIdWrapper.fromAutofillId(AutofillIdApi.getAutofillId(view));
    }

    /**
     * Also returns null when the view has no session; otherwise the session and the view are
     * wrapped together.
     */
    public static ContentCaptureWrapper wrapView(View view) {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        ContentCaptureSession contentCaptureSession = ViewSessionApi.getContentCaptureSession(view);
        if (contentCaptureSession == null) {
            return null;
        }
        return ContentCaptureWrapper.wrap(contentCaptureSession, view);
    }

    public static void setImportance(View view, int mode) {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        ImportanceApi.setImportantForContentCapture(view, mode);
    }
}
