/*
 * Runs actions on a BaseFeatureActivity only after the runtime permissions they need have been
 * granted. Each ensure method checks its fixed permission array; when every permission is already
 * held it calls the host method at once, otherwise it parks a PendingAction in a static slot and
 * asks the platform for the permissions under a request code from 9 to 20. The host has to pass
 * its permission result to handlePermissionResult, which finds the slot for that code, runs the
 * action only if every permission was granted, and empties the slot either way. The slots are
 * static and shared by every host instance, so each request code holds at most one waiting action
 * at a time.
 */
package app.fenlavio.base;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.PendingAction;
import permissions.PermissionChecks;

/**
 * Holds only static state and static methods; the abstract modifier and the package-private
 * constructor keep outside code from making instances.
 */
abstract class PermissionRequests {
    /**
     * One slot per request code. A slot is filled just before the matching permission request and
     * set back to null when its result arrives, whether or not the permissions were granted. If
     * the same request is made twice before a result, the second callback replaces the first, so
     * only the latest arguments are ever used.
     */
    private static PendingAction pendingShowOptionsDialogAltAction;
    private static PendingAction pendingShowOptionsDialogSecondAction;
    private static PendingAction pendingShowPersistentDialogAAction;
    private static PendingAction pendingShowPersistentDialogBAction;
    private static PendingAction pendingShowPersistentDialogCAction;
    private static PendingAction pendingStartCameraIntentAAction;
    private static PendingAction pendingStartCameraIntentBAction;
    private static PendingAction pendingStartCameraIntentCAction;
    /**
     * Slots read by request codes 1 to 8 in handlePermissionResult; none of the ensure methods
     * here writes to them.
     */
    private static PendingAction pendingAction1;
    private static PendingAction pendingAction2;
    private static PendingAction pendingAction3;
    private static PendingAction pendingAction4;
    private static PendingAction pendingAction5;
    private static PendingAction pendingAction6;
    private static PendingAction pendingAction7;
    private static PendingAction pendingAction8;
    private static PendingAction pendingOpenStoreListingAction;
    private static PendingAction pendingOpenStoreListingAltAction;
    private static PendingAction pendingOpenStoreListingSecondAction;
    private static PendingAction pendingShowOptionsDialogAction;
    /**
     * Each of these nine arrays holds the same pair of permissions, read and write external
     * storage.
     */
    private static final String[] storagePermissions0 = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] storagePermissions1 = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] storagePermissions2 = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] storagePermissions3 = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] storagePermissions4 = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] storagePermissions5 = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] storagePermissions6 = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] storagePermissions7 = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] storagePermissions8 = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The permission arrays come in three groups, each used by one open, options-dialog,
     * persistent-dialog and camera variant. The plain and A variants use read plus write storage,
     * the Alt and B variants use READ_MEDIA_IMAGES, and the Second and C variants use read storage
     * only. Which variant runs is up to the caller.
     */
    private static final String[] openStoreListingPermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * READ_MEDIA_IMAGES is the platform's fine-grained image permission, so this group asks for no
     * storage permission at all.
     */
    private static final String[] openStoreListingAltPermissions = {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] openStoreListingSecondPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] showOptionsDialogPermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] showOptionsDialogAltPermissions = {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] showOptionsDialogSecondPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] showPersistentDialogAPermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] showPersistentDialogBPermissions = {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] showPersistentDialogCPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] startCameraIntentAPermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] startCameraIntentBPermissions = {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] startCameraIntentCPermissions = {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Package-private and empty; the class is never instantiated, only its static members are
     * used.
     */
    PermissionRequests() {
    }

    /**
     * The requestCode argument belongs to the host's own call and is passed on to openStoreListing
     * unchanged. It is not the permission request code; that one is the fixed 9 below, which
     * handlePermissionResult uses to find pendingOpenStoreListingAction again.
     */
    static void ensureReadWriteStorageForOpenStoreListing(BaseFeatureActivity host, int requestCode, Activity activity) {
        String[] permissions = openStoreListingPermissions;
        // Asking only for permissions that are missing is not attempted: either every permission
        // in the array is held and the host runs now, or the whole array is requested again.
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.openStoreListing(requestCode, activity);
        } else {
            // The callback has to be stored before requestPermissions is called, because the
            // result arrives later through handlePermissionResult and reads this slot.
            pendingOpenStoreListingAction = new OpenStoreListingCallback(host, requestCode, activity);
            // Request code 9 must stay unique and must match case 9 in handlePermissionResult; two
            // ensure methods sharing a code would run each other's callbacks.
            ActivityCompat.requestPermissions(host, permissions, 9);
        }
    }

    /**
     * Same flow as the method above, but it checks READ_MEDIA_IMAGES and uses request code 10. For
     * example, with requestCode 4 and the permission missing, a callback holding 4 is stored and
     * code 10 is requested; a fully granted result for 10 then calls host.openStoreListingAlt(4,
     * activity).
     */
    static void ensureMediaImagesForOpenStoreListingAlt(BaseFeatureActivity host, int requestCode, Activity activity) {
        String[] permissions = openStoreListingAltPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.openStoreListingAlt(requestCode, activity);
        } else {
            pendingOpenStoreListingAltAction = new OpenStoreListingAltCallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 10);
        }
    }

    /**
     * Read-storage-only variant; a missing permission stores a callback in
     * pendingOpenStoreListingSecondAction and requests code 11.
     */
    static void ensureReadStorageForOpenStoreListingSecond(BaseFeatureActivity host, int requestCode, Activity activity) {
        String[] permissions = openStoreListingSecondPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.openStoreListingSecond(requestCode, activity);
        } else {
            pendingOpenStoreListingSecondAction = new OpenStoreListingSecondCallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 11);
        }
    }

    /**
     * The target and the three flags are kept in the callback exactly as given, so a deferred
     * showOptionsDialog call gets the same arguments as an immediate one would. The permission
     * request code is 12.
     */
    static void ensureReadWriteStorageForShowOptionsDialog(BaseFeatureActivity host, BaseFeatureActivity target, boolean flag1, boolean flag2, boolean flag3) {
        String[] permissions = showOptionsDialogPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.showOptionsDialog(target, flag1, flag2, flag3);
        } else {
            // A second call made before code 12's result replaces this callback, so the flags from
            // the earlier call are lost.
            pendingShowOptionsDialogAction = new ShowOptionsDialogCallback(host, target, flag1, flag2, flag3);
            ActivityCompat.requestPermissions(host, permissions, 12);
        }
    }

    /**
     * READ_MEDIA_IMAGES variant of the options dialog, waiting under request code 13.
     */
    static void ensureMediaImagesForShowOptionsDialogAlt(BaseFeatureActivity host, BaseFeatureActivity target, boolean flag1, boolean flag2, boolean flag3) {
        String[] permissions = showOptionsDialogAltPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.showOptionsDialogAlt(target, flag1, flag2, flag3);
        } else {
            pendingShowOptionsDialogAltAction = new ShowOptionsDialogAltCallback(host, target, flag1, flag2, flag3);
            ActivityCompat.requestPermissions(host, permissions, 13);
        }
    }

    /**
     * Read-storage-only variant of the options dialog, waiting under request code 14.
     */
    static void ensureReadStorageForShowOptionsDialogSecond(BaseFeatureActivity host, BaseFeatureActivity target, boolean flag1, boolean flag2, boolean flag3) {
        String[] permissions = showOptionsDialogSecondPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.showOptionsDialogSecond(target, flag1, flag2, flag3);
        } else {
            pendingShowOptionsDialogSecondAction = new ShowOptionsDialogSecondCallback(host, target, flag1, flag2, flag3);
            ActivityCompat.requestPermissions(host, permissions, 14);
        }
    }

    /**
     * Read-write storage gate for showPersistentDialogA. Only the target is kept, and the
     * permission request code is 15.
     */
    static void ensureReadWriteStorageForShowPersistentDialogA(BaseFeatureActivity host, BaseFeatureActivity target) {
        String[] permissions = showPersistentDialogAPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.showPersistentDialogA(target);
        } else {
            // The callback holds the host weakly and the target strongly. When the result comes
            // back, the action runs on the host captured here, not on the host passed to
            // handlePermissionResult.
            pendingShowPersistentDialogAAction = new ShowPersistentDialogACallback(host, target);
            ActivityCompat.requestPermissions(host, permissions, 15);
        }
    }

    /**
     * READ_MEDIA_IMAGES gate for showPersistentDialogB, waiting under request code 16.
     */
    static void ensureMediaImagesForShowPersistentDialogB(BaseFeatureActivity host, BaseFeatureActivity target) {
        String[] permissions = showPersistentDialogBPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.showPersistentDialogB(target);
        } else {
            pendingShowPersistentDialogBAction = new ShowPersistentDialogBCallback(host, target);
            ActivityCompat.requestPermissions(host, permissions, 16);
        }
    }

    /**
     * Read-storage-only gate for showPersistentDialogC, waiting under request code 17.
     */
    static void ensureReadStorageForShowPersistentDialogC(BaseFeatureActivity host, BaseFeatureActivity target) {
        String[] permissions = showPersistentDialogCPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.showPersistentDialogC(target);
        } else {
            pendingShowPersistentDialogCAction = new ShowPersistentDialogCCallback(host, target);
            ActivityCompat.requestPermissions(host, permissions, 17);
        }
    }

    /**
     * Read-write storage gate for startCameraIntentA. requestCode and activity are passed through
     * to the host, and the permission request code is 18.
     */
    static void ensureReadWriteStorageForStartCameraIntentA(BaseFeatureActivity host, int requestCode, Activity activity) {
        String[] permissions = startCameraIntentAPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.startCameraIntentA(requestCode, activity);
        } else {
            pendingStartCameraIntentAAction = new StartCameraIntentACallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 18);
        }
    }

    /**
     * READ_MEDIA_IMAGES gate for startCameraIntentB, using permission request code 19. For
     * example, requestCode 5 with the permission missing leads to a call to
     * host.startCameraIntentB(5, activity) after code 19 comes back fully granted.
     */
    static void ensureMediaImagesForStartCameraIntentB(BaseFeatureActivity host, int requestCode, Activity activity) {
        String[] permissions = startCameraIntentBPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.startCameraIntentB(requestCode, activity);
        } else {
            pendingStartCameraIntentBAction = new StartCameraIntentBCallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 19);
        }
    }

    /**
     * Read-storage-only gate for startCameraIntentC, using permission request code 20.
     */
    static void ensureReadStorageForStartCameraIntentC(BaseFeatureActivity host, int requestCode, Activity activity) {
        String[] permissions = startCameraIntentCPermissions;
        if (PermissionChecks.hasPermissions(host, permissions)) {
            host.startCameraIntentC(requestCode, activity);
        } else {
            pendingStartCameraIntentCAction = new StartCameraIntentCCallback(host, requestCode, activity);
            ActivityCompat.requestPermissions(host, permissions, 20);
        }
    }

    // Runs the action stored for the request code when every permission was granted, then drops it.
    static void handlePermissionResult(BaseFeatureActivity host, int requestCode, int[] grantResults) {
        // Each case matches one request code used when permissions were asked for; a code not
        // listed falls to default and changes nothing. Cases 1 to 20 copy their slot into a local,
        // run it if it is non-null, and then clear the slot. Clearing on both the granted and the
        // denied path keeps a later result for the same code from running a stale action.
        switch (requestCode) {
            // Code 0 has no stored action; a fully granted result just calls host.noOp, and a
            // denied one does nothing.
            case 0:
                // PermissionChecks.allGranted decides on the whole grantResults array, so one
                // denied permission out of two counts as a denial and the action is dropped
                // without running.
                if (PermissionChecks.allGranted(grantResults)) {
                    host.noOp();
                    return;
                }
                return;
            case 1:
                if (PermissionChecks.allGranted(grantResults)) {
                    // A null slot means nothing is waiting for this code, for example because an
                    // earlier result for the same code already used and cleared it, so the result
                    // is ignored.
                    PendingAction pa = pendingAction1;
                    if (pa != null) {
                        pa.proceed();
                    }
                    // The slot is cleared after proceed returns, not before. If proceed makes a
                    // new request under the same code, the callback it stores here is wiped out.
                    pendingAction1 = null;
                    return;
                }
                // Denied or cancelled: the waiting action is dropped for good, and the caller has
                // to call the ensure method again to retry.
                pendingAction1 = null;
                return;
            case 2:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa2 = pendingAction2;
                    if (pa2 != null) {
                        pa2.proceed();
                    }
                    pendingAction2 = null;
                    return;
                }
                pendingAction2 = null;
                return;
            case 3:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa3 = pendingAction3;
                    if (pa3 != null) {
                        pa3.proceed();
                    }
                    pendingAction3 = null;
                    return;
                }
                pendingAction3 = null;
                return;
            case 4:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa4 = pendingAction4;
                    if (pa4 != null) {
                        pa4.proceed();
                    }
                    pendingAction4 = null;
                    return;
                }
                pendingAction4 = null;
                return;
            case 5:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa5 = pendingAction5;
                    if (pa5 != null) {
                        pa5.proceed();
                    }
                    pendingAction5 = null;
                    return;
                }
                pendingAction5 = null;
                return;
            case 6:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa6 = pendingAction6;
                    if (pa6 != null) {
                        pa6.proceed();
                    }
                    pendingAction6 = null;
                    return;
                }
                pendingAction6 = null;
                return;
            case 7:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa7 = pendingAction7;
                    if (pa7 != null) {
                        pa7.proceed();
                    }
                    pendingAction7 = null;
                    return;
                }
                pendingAction7 = null;
                return;
            case 8:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa8 = pendingAction8;
                    if (pa8 != null) {
                        pa8.proceed();
                    }
                    pendingAction8 = null;
                    return;
                }
                pendingAction8 = null;
                return;
            // Codes 9 to 20 match the ensure methods above, in the order they appear, with each
            // code tied to its own slot.
            case 9:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa9 = pendingOpenStoreListingAction;
                    if (pa9 != null) {
                        pa9.proceed();
                    }
                    pendingOpenStoreListingAction = null;
                    return;
                }
                pendingOpenStoreListingAction = null;
                return;
            case 10:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa10 = pendingOpenStoreListingAltAction;
                    if (pa10 != null) {
                        pa10.proceed();
                    }
                    pendingOpenStoreListingAltAction = null;
                    return;
                }
                pendingOpenStoreListingAltAction = null;
                return;
            case 11:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa11 = pendingOpenStoreListingSecondAction;
                    if (pa11 != null) {
                        pa11.proceed();
                    }
                    pendingOpenStoreListingSecondAction = null;
                    return;
                }
                pendingOpenStoreListingSecondAction = null;
                return;
            case 12:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa12 = pendingShowOptionsDialogAction;
                    if (pa12 != null) {
                        pa12.proceed();
                    }
                    pendingShowOptionsDialogAction = null;
                    return;
                }
                pendingShowOptionsDialogAction = null;
                return;
            case 13:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa13 = pendingShowOptionsDialogAltAction;
                    if (pa13 != null) {
                        pa13.proceed();
                    }
                    pendingShowOptionsDialogAltAction = null;
                    return;
                }
                pendingShowOptionsDialogAltAction = null;
                return;
            case 14:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa14 = pendingShowOptionsDialogSecondAction;
                    if (pa14 != null) {
                        pa14.proceed();
                    }
                    pendingShowOptionsDialogSecondAction = null;
                    return;
                }
                pendingShowOptionsDialogSecondAction = null;
                return;
            case 15:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa15 = pendingShowPersistentDialogAAction;
                    if (pa15 != null) {
                        pa15.proceed();
                    }
                    pendingShowPersistentDialogAAction = null;
                    return;
                }
                pendingShowPersistentDialogAAction = null;
                return;
            case 16:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa16 = pendingShowPersistentDialogBAction;
                    if (pa16 != null) {
                        pa16.proceed();
                    }
                    pendingShowPersistentDialogBAction = null;
                    return;
                }
                pendingShowPersistentDialogBAction = null;
                return;
            case 17:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa17 = pendingShowPersistentDialogCAction;
                    if (pa17 != null) {
                        pa17.proceed();
                    }
                    pendingShowPersistentDialogCAction = null;
                    return;
                }
                pendingShowPersistentDialogCAction = null;
                return;
            case 18:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa18 = pendingStartCameraIntentAAction;
                    if (pa18 != null) {
                        pa18.proceed();
                    }
                    pendingStartCameraIntentAAction = null;
                    return;
                }
                pendingStartCameraIntentAAction = null;
                return;
            case 19:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa19 = pendingStartCameraIntentBAction;
                    if (pa19 != null) {
                        pa19.proceed();
                    }
                    pendingStartCameraIntentBAction = null;
                    return;
                }
                pendingStartCameraIntentBAction = null;
                return;
            case 20:
                if (PermissionChecks.allGranted(grantResults)) {
                    PendingAction pa20 = pendingStartCameraIntentCAction;
                    if (pa20 != null) {
                        pa20.proceed();
                    }
                    pendingStartCameraIntentCAction = null;
                    return;
                }
                pendingStartCameraIntentCAction = null;
                return;
            // An unknown request code leaves every slot untouched, so a result meant for other
            // code does no harm here.
            default:
                return;
        }
    }

    /**
     * Deferred startCameraIntentA call, with the arguments captured when the permission request
     * was made.
     */
    private static final class StartCameraIntentACallback implements PendingAction {

        /**
         * A raw WeakReference, so get() returns Object and proceed has to cast it. The weak hold
         * means a static slot does not keep a finished activity alive.
         */
        private final WeakReference hostRef;

        private final int requestCode;

        /**
         * Held strongly, unlike the host, and passed to the host method unchanged.
         */
        private final Activity activity;

        /**
         * The third parameter is stored as activity; requestCode is the caller's own value and is
         * not the permission request code.
         */
        private StartCameraIntentACallback(BaseFeatureActivity host, int requestCode, Activity verbFeed) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = verbFeed;
        }

        @Override
        public void proceed() {
            // Returns null once the captured host has been garbage collected. After recreation,
            // for example, this can happen even though a new host received the result.
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            // With no host left the deferred action is simply skipped; nothing is retried and
            // nothing is reported.
            if (host == null) {
                return;
            }
            host.startCameraIntentA(this.requestCode, this.activity);
        }
    }

    /**
     * Deferred startCameraIntentC call; it works like the A callback but calls a different host
     * method.
     */
    private static final class StartCameraIntentCCallback implements PendingAction {

        private final WeakReference hostRef;

        private final int requestCode;

        private final Activity activity;

        private StartCameraIntentCCallback(BaseFeatureActivity host, int requestCode, Activity verbFeed) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = verbFeed;
        }

        @Override
        public void proceed() {
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.startCameraIntentC(this.requestCode, this.activity);
        }
    }

    /**
     * Deferred startCameraIntentB call, used with request code 19.
     */
    private static final class StartCameraIntentBCallback implements PendingAction {

        private final WeakReference hostRef;

        private final int requestCode;

        private final Activity activity;

        private StartCameraIntentBCallback(BaseFeatureActivity host, int requestCode, Activity verbFeed) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = verbFeed;
        }

        @Override
        public void proceed() {
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.startCameraIntentB(this.requestCode, this.activity);
        }
    }

    /**
     * Deferred showPersistentDialogB call. It keeps the dialog target and holds the host weakly.
     */
    private static final class ShowPersistentDialogBCallback implements PendingAction {

        private final WeakReference hostRef;

        /**
         * The dialog target, held strongly and passed straight through to the host call.
         */
        private final BaseFeatureActivity origin;

        private ShowPersistentDialogBCallback(BaseFeatureActivity host, BaseFeatureActivity origin) {
            this.hostRef = new WeakReference<>(host);
            this.origin = origin;
        }

        @Override
        public void proceed() {
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.showPersistentDialogB(this.origin);
        }
    }

    /**
     * Deferred showPersistentDialogA call, stored under request code 15.
     */
    private static final class ShowPersistentDialogACallback implements PendingAction {

        private final WeakReference hostRef;

        private final BaseFeatureActivity origin;

        private ShowPersistentDialogACallback(BaseFeatureActivity host, BaseFeatureActivity origin) {
            this.hostRef = new WeakReference<>(host);
            this.origin = origin;
        }

        @Override
        public void proceed() {
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.showPersistentDialogA(this.origin);
        }
    }

    /**
     * Deferred showPersistentDialogC call, stored under request code 17.
     */
    private static final class ShowPersistentDialogCCallback implements PendingAction {

        private final WeakReference hostRef;

        private final BaseFeatureActivity origin;

        private ShowPersistentDialogCCallback(BaseFeatureActivity host, BaseFeatureActivity origin) {
            this.hostRef = new WeakReference<>(host);
            this.origin = origin;
        }

        @Override
        public void proceed() {
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.showPersistentDialogC(this.origin);
        }
    }

    /**
     * Deferred showOptionsDialog call. It saves the target and all three flags, so the dialog
     * opens with the same settings that were asked for before the permission prompt.
     */
    private static final class ShowOptionsDialogCallback implements PendingAction {

        private final WeakReference hostRef;

        private final BaseFeatureActivity origin;

        /**
         * The three flags are stored under the names showImages, showInfo and showHidden and
         * passed on in the same order as the ensure method's flag1, flag2 and flag3.
         */
        private final boolean showImages;

        private final boolean showInfo;

        private final boolean showHidden;

        /**
         * Argument order must match the ensure method's call, because the three flags have the
         * same type and a swap would not be caught at compile time.
         */
        private ShowOptionsDialogCallback(BaseFeatureActivity host, BaseFeatureActivity origin, boolean showImages, boolean showInfo, boolean showHidden) {
            this.hostRef = new WeakReference<>(host);
            this.origin = origin;
            this.showImages = showImages;
            this.showInfo = showInfo;
            this.showHidden = showHidden;
        }

        @Override
        public void proceed() {
            // The host is resolved at run time from the weak reference; if it is gone, the dialog
            // is not shown.
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.showOptionsDialog(this.origin, this.showImages, this.showInfo, this.showHidden);
        }
    }

    /**
     * Deferred showOptionsDialogAlt call, stored under request code 13, with the same fields as
     * the options-dialog callback.
     */
    private static final class ShowOptionsDialogAltCallback implements PendingAction {

        private final WeakReference hostRef;

        private final BaseFeatureActivity origin;

        private final boolean showImages;

        private final boolean showInfo;

        private final boolean showHidden;

        private ShowOptionsDialogAltCallback(BaseFeatureActivity host, BaseFeatureActivity origin, boolean showImages, boolean showInfo, boolean showHidden) {
            this.hostRef = new WeakReference<>(host);
            this.origin = origin;
            this.showImages = showImages;
            this.showInfo = showInfo;
            this.showHidden = showHidden;
        }

        @Override
        public void proceed() {
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.showOptionsDialogAlt(this.origin, this.showImages, this.showInfo, this.showHidden);
        }
    }

    /**
     * Deferred showOptionsDialogSecond call, stored under request code 14.
     */
    private static final class ShowOptionsDialogSecondCallback implements PendingAction {

        private final WeakReference hostRef;

        private final BaseFeatureActivity origin;

        private final boolean showImages;

        private final boolean showInfo;

        private final boolean showHidden;

        private ShowOptionsDialogSecondCallback(BaseFeatureActivity host, BaseFeatureActivity origin, boolean showImages, boolean showInfo, boolean showHidden) {
            this.hostRef = new WeakReference<>(host);
            this.origin = origin;
            this.showImages = showImages;
            this.showInfo = showInfo;
            this.showHidden = showHidden;
        }

        @Override
        public void proceed() {
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.showOptionsDialogSecond(this.origin, this.showImages, this.showInfo, this.showHidden);
        }
    }

    /**
     * Deferred openStoreListing call, stored under request code 9, keeping the caller's
     * requestCode and activity.
     */
    private static final class OpenStoreListingCallback implements PendingAction {

        private final WeakReference hostRef;

        private final int requestCode;

        private final Activity activity;

        private OpenStoreListingCallback(BaseFeatureActivity host, int requestCode, Activity verbFeed) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = verbFeed;
        }

        @Override
        public void proceed() {
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.openStoreListing(this.requestCode, this.activity);
        }
    }

    /**
     * Deferred openStoreListingSecond call, stored under request code 11.
     */
    private static final class OpenStoreListingSecondCallback implements PendingAction {

        private final WeakReference hostRef;

        private final int requestCode;

        private final Activity activity;

        private OpenStoreListingSecondCallback(BaseFeatureActivity host, int requestCode, Activity verbFeed) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = verbFeed;
        }

        @Override
        public void proceed() {
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.openStoreListingSecond(this.requestCode, this.activity);
        }
    }

    /**
     * Deferred openStoreListingAlt call, stored under request code 10.
     */
    private static final class OpenStoreListingAltCallback implements PendingAction {

        private final WeakReference hostRef;

        private final int requestCode;

        private final Activity activity;

        private OpenStoreListingAltCallback(BaseFeatureActivity host, int requestCode, Activity verbFeed) {
            this.hostRef = new WeakReference<>(host);
            this.requestCode = requestCode;
            this.activity = verbFeed;
        }

        @Override
        public void proceed() {
            // Same guard as in every other callback: the cast is safe because only a
            // BaseFeatureActivity is ever placed in hostRef, and a collected host means nothing
            // runs.
            BaseFeatureActivity host = (BaseFeatureActivity) this.hostRef.get();
            if (host == null) {
                return;
            }
            host.openStoreListingAlt(this.requestCode, this.activity);
        }
    }
}
