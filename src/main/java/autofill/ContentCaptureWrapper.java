/*
 * Wraps one content-capture session together with its view, and reports virtual-view ids,
 * structures, text changes, and views appearing or disappearing through it. Every method checks
 * the SDK level first and does nothing or returns null below 29. Each nested class forwards a
 * single session or structure call. On releases 29 to 33, appearance and disappearance reports are
 * framed between two structures for the host view, whose extras carry the appearing and appeared
 * flags.
 */
package autofill;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

import java.util.List;
import java.util.Objects;

public class ContentCaptureWrapper {
    /**
     * Kept as Object and cast back to ContentCaptureSession at each use, after the version check.
     */
    public final Object mContentCaptureSession;
    /**
     * The host view: its autofill id anchors virtual ids, and the framing structures are built for
     * it.
     */
    public final View mContentView;

    public abstract static class AppearedApi {
        public static void notifyViewsAppeared(ContentCaptureSession session, List<ViewStructure> structs) {
            session.notifyViewsAppeared(structs);
        }
    }

    public abstract static class SessionApi {
        public static AutofillId newAutofillId(ContentCaptureSession session, AutofillId hostId, long virtualChildId) {
            return session.newAutofillId(hostId, virtualChildId);
        }

        public static ViewStructure newViewStructure(ContentCaptureSession session, View view) {
            return session.newViewStructure(view);
        }

        public static ViewStructure newVirtualViewStructure(ContentCaptureSession session, AutofillId parentId, long virtualId) {
            return session.newVirtualViewStructure(parentId, virtualId);
        }

        public static void notifyViewAppeared(ContentCaptureSession session, ViewStructure structure) {
            session.notifyViewAppeared(structure);
        }

        public static void notifyViewTextChanged(ContentCaptureSession session, AutofillId foundId, CharSequence textOf) {
            session.notifyViewTextChanged(foundId, textOf);
        }

        public static void notifyViewsDisappeared(ContentCaptureSession session, AutofillId rootViewId, long[] viewIds) {
            session.notifyViewsDisappeared(rootViewId, viewIds);
        }
    }

    public abstract static class ViewStructureApi {
        public static Bundle getExtras(ViewStructure structure) {
            return structure.getExtras();
        }
    }

    public ContentCaptureWrapper(ContentCaptureSession session, View view) {
        this.mContentCaptureSession = session;
        this.mContentView = view;
    }

    /**
     * Plain factory equal to the constructor; ContentCaptureCompat.wrapView uses it.
     */
    public static ContentCaptureWrapper wrap(ContentCaptureSession session, View view) {
        return new ContentCaptureWrapper(session, view);
    }

    /**
     * Builds a child id under the host view's autofill id. requireNonNull throws
     * NullPointerException if that id came back as null.
     */
    public AutofillId newAutofillId(long virtualId) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 29) {
            return null;
        }
        Object session = this.mContentCaptureSession;
        AutofillIdWrapper hostId = ContentCaptureCompat.getSessionWrapper(this.mContentView);
        Objects.requireNonNull(hostId);
        return SessionApi.newAutofillId((ContentCaptureSession) session, hostId.toAutofillId(), virtualId);
    }

    /**
     * Creates a structure for a virtual child under parentId and wraps it for callers.
     */
    public ViewStructureWrapper createVirtualChild(AutofillId parentId, long virtualId) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 29) {
            return null;
        }
        return ViewStructureWrapper.fromViewStructure(SessionApi.newVirtualViewStructure((ContentCaptureSession) this.mContentCaptureSession, parentId, virtualId));
    }

    /**
     * Reports new text for the given id; nothing is sent below 29.
     */
    public void notifyTextChanged(AutofillId id, CharSequence text) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        SessionApi.notifyViewTextChanged((ContentCaptureSession) this.mContentCaptureSession, id, text);
    }

    public void notifyViewsAppeared(List<ViewStructure> structs) {
        int sdkInt = Build.VERSION.SDK_INT;
        // From 34 on, the whole list goes in one batch call.
        if (sdkInt >= 34) {
            AppearedApi.notifyViewsAppeared((ContentCaptureSession) this.mContentCaptureSession, structs);
        } else if (sdkInt >= 29) {
            // Older releases have no batch call: frame the single notifications with tree markers.
            ViewStructure viewStructureNewViewStructure = SessionApi.newViewStructure((ContentCaptureSession) this.mContentCaptureSession, this.mContentView);
            // The appearing marker must be sent before the children and the appeared marker after
            // them, so the list reads as one tree change. An empty list still sends both markers.
            ViewStructureApi.getExtras(viewStructureNewViewStructure).putBoolean("TREAT_AS_VIEW_TREE_APPEARING", true);
            SessionApi.notifyViewAppeared((ContentCaptureSession) this.mContentCaptureSession, viewStructureNewViewStructure);
            for (int index = 0; index < structs.size(); index++) {
                SessionApi.notifyViewAppeared((ContentCaptureSession) this.mContentCaptureSession, structs.get(index));
            }
            ViewStructure viewStructureNewViewStructure2 = SessionApi.newViewStructure((ContentCaptureSession) this.mContentCaptureSession, this.mContentView);
            ViewStructureApi.getExtras(viewStructureNewViewStructure2).putBoolean("TREAT_AS_VIEW_TREE_APPEARED", true);
            SessionApi.notifyViewAppeared((ContentCaptureSession) this.mContentCaptureSession, viewStructureNewViewStructure2);
        }
    }

    /**
     * Below 29 nothing is reported. On 34 and later the ids go in one call anchored at the host
     * view's autofill id.
     */
    public void notifyViewsDisappeared(long[] ids) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 34) {
            ContentCaptureSession contentCaptureSession = (ContentCaptureSession) this.mContentCaptureSession;
            AutofillIdWrapper hostId = ContentCaptureCompat.getSessionWrapper(this.mContentView);
            Objects.requireNonNull(hostId);
            SessionApi.notifyViewsDisappeared(contentCaptureSession, hostId.toAutofillId(), ids);
            return;
        }
        if (sdkInt >= 29) {
            // On 29 to 33 the same disappear call is made, framed between the appearing and
            // appeared markers as in notifyViewsAppeared.
            ViewStructure viewStructureNewViewStructure = SessionApi.newViewStructure((ContentCaptureSession) this.mContentCaptureSession, this.mContentView);
            ViewStructureApi.getExtras(viewStructureNewViewStructure).putBoolean("TREAT_AS_VIEW_TREE_APPEARING", true);
            SessionApi.notifyViewAppeared((ContentCaptureSession) this.mContentCaptureSession, viewStructureNewViewStructure);
            ContentCaptureSession contentCaptureSession2 = (ContentCaptureSession) this.mContentCaptureSession;
            // The host id is fetched again here. A null id throws NullPointerException after the
            // appearing marker was already sent and before any disappearance is reported.
            AutofillIdWrapper hostId2 = ContentCaptureCompat.getSessionWrapper(this.mContentView);
            Objects.requireNonNull(hostId2);
            SessionApi.notifyViewsDisappeared(contentCaptureSession2, hostId2.toAutofillId(), ids);
            ViewStructure viewStructureNewViewStructure2 = SessionApi.newViewStructure((ContentCaptureSession) this.mContentCaptureSession, this.mContentView);
            ViewStructureApi.getExtras(viewStructureNewViewStructure2).putBoolean("TREAT_AS_VIEW_TREE_APPEARED", true);
            SessionApi.notifyViewAppeared((ContentCaptureSession) this.mContentCaptureSession, viewStructureNewViewStructure2);
        }
    }
}
