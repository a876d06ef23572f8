/*
 * Shows an Adapty paywall for the premium placement and finishes when the user closes it, buys,
 * restores or hits an error. onCreate starts a chain of two asynchronous lookups, first the
 * paywall and then its view configuration, and each result is posted back to the UI thread before
 * it is examined. Any failure along the chain logs an analytics event, shows a toast and finishes.
 * The paywall view's listener turns purchase and restore results into analytics events, a stored
 * premium flag and a RESULT_OK finish. Product and paywall details are read by reflection through
 * helpers that return null instead of throwing, and analytics calls run inside a catch-all
 * wrapper.
 */
package com.garreza.fenlavio.adapty;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import app.analytics.AppAnalytics;
import app.premium.PremiumPrefs;

import com.adapty.Adapty;
import com.adapty.errors.AdaptyError;
import com.adapty.models.AdaptyPaywall;
import com.adapty.models.AdaptyPaywallProduct;
import com.adapty.models.AdaptyProfile;
import com.adapty.models.AdaptyPurchaseResult;
import com.adapty.ui.AdaptyPaywallView;
import com.adapty.ui.AdaptyUI;
import com.adapty.ui.listeners.AdaptyUiDefaultEventListener;
import com.adapty.utils.AdaptyResult;

import java.lang.reflect.Method;

public class PaywallActivity extends AppCompatActivity {

    private static final String TAG = "PaywallActivity";
    /**
     * Placement requested in fetchPaywall, and named in the toast when it has no view
     * configuration.
     */
    private static final String PLACEMENT_ID = "premium";

    private void fetchPaywall() {
        // The result is posted to the UI thread because the handler may show toasts, finish or set
        // the content view.
        Adapty.getPaywall(PLACEMENT_ID, result -> runOnUiThread(() -> handlePaywallResult(result)));
    }

    private void handlePaywallResult(AdaptyResult paywallResult) {
        // Only a Success whose paywall is non-null and has a view configuration moves on; every
        // other case logs get_paywall_failed, shows a toast and finishes.
        if (paywallResult instanceof AdaptyResult.Success) {
            AdaptyPaywall paywall = ((AdaptyResult.Success<AdaptyPaywall>) paywallResult).getValue();
            if (paywall == null || !paywall.hasViewConfiguration()) {
                logEventSafely("get_paywall_failed");
                showToast("No view configuration for placement: " + PLACEMENT_ID);
                finishOnUiThread();
                return;
            }

            loadViewConfiguration(paywall);
        } else if (paywallResult instanceof AdaptyResult.Error) {
            Throwable error = ((AdaptyResult.Error<?>) paywallResult).getError();
            logEventSafely("get_paywall_failed");
            // Uses the text unknown error when the error object is null.
            showToast("getPaywall failed: " + (error != null ? error.getMessage() : "unknown error"));
            finishOnUiThread();
        } else {
            logEventSafely("get_paywall_failed");
            showToast("getPaywall returned unexpected result");
            finishOnUiThread();
        }
    }

    private void loadViewConfiguration(AdaptyPaywall paywall) {
        // Second asynchronous step; the paywall is carried along so showPaywallView receives it
        // together with the configuration.
        AdaptyUI.getViewConfiguration(paywall, configurationResult -> runOnUiThread(() -> handleViewConfigResult(configurationResult, paywall)));
    }

    private void handleViewConfigResult(AdaptyResult configurationResult, AdaptyPaywall paywall) {
        // A Success continues to showPaywallView; an Error or any other result logs
        // get_view_config_failed, shows a toast and finishes.
        if (configurationResult instanceof AdaptyResult.Success) {
            AdaptyUI.LocalizedViewConfiguration configuration = ((AdaptyResult.Success<AdaptyUI.LocalizedViewConfiguration>) configurationResult).getValue();
            showPaywallView(paywall, configuration);
        } else if (configurationResult instanceof AdaptyResult.Error) {
            Throwable error = ((AdaptyResult.Error<?>) configurationResult).getError();
            logEventSafely("get_view_config_failed");
            showToast("getViewConfig failed: " + (error != null ? error.getMessage() : "unknown error"));
            finishOnUiThread();
        } else {
            logEventSafely("get_view_config_failed");
            showToast("getViewConfig returned unexpected result");
            finishOnUiThread();
        }
    }

    /**
     * Sends two analytics events: the paywall view with its placement, and the variant view with
     * an empty third argument and the variation id.
     */
    private void logPaywallView(String placement, String variationId) {
        AppAnalytics.getInstance().logPaywallViewed(this, "PaywallActivity", placement);
        AppAnalytics.getInstance().logPaywallVariantViewed(this, "PaywallActivity", "", variationId);
    }

    private void showPaywallView(AdaptyPaywall paywall, AdaptyUI.LocalizedViewConfiguration viewConfiguration) {
        // Placement and variation are read through reflection; missing getters keep the defaults.
        String placementId = "default";
        String variationId = "";

        // A getter that is absent or returns null leaves its default, so a paywall answering only
        // getPlacement logs that placement with an empty variation.
        try {
            if (paywall != null) {
                Object p = invokeNoArgMethod(paywall, "getPlacement");
                if (p != null) placementId = String.valueOf(p);

                Object v = invokeNoArgMethod(paywall, "getVariationId");
                if (v != null) variationId = String.valueOf(v);
            }
        } catch (Throwable ignored) {
            // keep placeholder values but don't crash
        }

        // Copied into final locals so the lambda below can capture them.
        final String placementForLog = placementId;
        final String variationForLog = variationId;
        // Analytics failures are swallowed so they cannot stop the paywall from being shown.
        runSafelyOnActivity(this, () -> logPaywallView(placementForLog, variationForLog));

        AdaptyPaywallView paywallView = AdaptyUI.getPaywallView(
                this,
                viewConfiguration,
                null,
                new AdaptyUiDefaultEventListener() {
                    @Override
                    public void onActionPerformed(AdaptyUI.Action action, Context context) {
                        // Close logs the event and then goes through onBackPressed on the UI
                        // thread; OpenUrl opens the link in another activity; other actions are
                        // not handled here.
                        if (action instanceof AdaptyUI.Action.Close) {
                            runSafelyOnActivity(PaywallActivity.this, () -> logPaywallClosed(context));
                            runOnUiThread(PaywallActivity.this::onBackPressed);
                        } else if (action instanceof AdaptyUI.Action.OpenUrl) {
                            String url = ((AdaptyUI.Action.OpenUrl) action).getUrl();
                            // Null or empty URLs are skipped, and a URL that no app can handle is
                            // dropped without any feedback.
                            if (url != null && !url.isEmpty()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // NEW_TASK lets startActivity work even when the given context is
                                // not an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // silently ignore
                                }
                            }
                        }
                    }

                    @Override
                    public boolean onLoadingProductsFailure(AdaptyError adaptyError, Context context) {
                        // Logs loading_products_failed and shows a toast; the paywall stays open.
                        runSafelyOnActivity(PaywallActivity.this, () -> logLoadingProductsFailed(context));
                        showErrorMessage(PaywallActivity.this, "Loading products failed: " + (adaptyError != null ? adaptyError.getMessage() : "unknown error"));
                        return false;
                    }

                    @Override
                    public void onPurchaseFailure(AdaptyError adaptyError, AdaptyPaywallProduct product, Context context) {
                        // Analytics gets the error message, or purchase_failed when there is none;
                        // the toast builds its own text separately.
                        String reason = (adaptyError != null && adaptyError.getMessage() != null)
                                ? adaptyError.getMessage()
                                : "purchase_failed";
                        runSafelyOnActivity(PaywallActivity.this, () -> logPurchaseFailed(context, reason));
                        showErrorMessage(PaywallActivity.this, "Purchase failed: " + (adaptyError != null ? adaptyError.getMessage() : "unknown error"));
                    }

                    @Override
                    public void onPurchaseFinished(AdaptyPurchaseResult purchaseResult, AdaptyPaywallProduct product, Context context) {
                        // The attempt is logged for every outcome, with an empty product id when
                        // none of the reflected getters return one.
                        String productId = productId(PaywallActivity.this, product);
                        runSafelyOnActivity(PaywallActivity.this, () -> logPurchaseFinished(context, productId));

                        // Success logs price and currency, stores the premium flag and finishes
                        // with RESULT_OK. Pending and any unrecognized result also finish with
                        // RESULT_OK. UserCanceled logs the cancel and leaves the paywall open.
                        if (purchaseResult instanceof AdaptyPurchaseResult.Success) {
                            Double price = productPrice(PaywallActivity.this, product);
                            String currency = productCurrencyCode(PaywallActivity.this, product);
                            runSafelyOnActivity(PaywallActivity.this, () -> logPurchaseSuccess(context, price, currency));
                            AdaptyPurchaseResult.Success success = (AdaptyPurchaseResult.Success) purchaseResult;
                            // Premium is true only when the returned profile has at least one
                            // active access level; a null profile gives false.
                            boolean isPremium = success.getProfile() != null && hasActiveAccess(PaywallActivity.this, success.getProfile());
                            // Writes false as well, so a successful purchase whose profile has no
                            // active level clears a previously stored flag.
                            PremiumPrefs.setPremium(context, isPremium);
                            finishAfterPurchase(PaywallActivity.this);
                        } else if (purchaseResult instanceof AdaptyPurchaseResult.Pending) {
                            finishAfterPurchase(PaywallActivity.this);
                        } else if (purchaseResult instanceof AdaptyPurchaseResult.UserCanceled) {
                            runSafelyOnActivity(PaywallActivity.this, () -> logUserCanceled(context));
                            Log.d(TAG, "User canceled purchase");
                        } else {
                            finishAfterPurchase(PaywallActivity.this);
                        }
                    }

                    @Override
                    public void onRenderingError(AdaptyError adaptyError, Context context) {
                        // Finishes without calling setResult, so the caller sees the default
                        // cancelled result.
                        runSafelyOnActivity(PaywallActivity.this, () -> logRenderingError(context));
                        showErrorMessage(PaywallActivity.this, "Rendering failed: " + (adaptyError != null ? adaptyError.getMessage() : "unknown error"));
                        finishActivity(PaywallActivity.this);
                    }

                    @Override
                    public void onRestoreFailure(AdaptyError adaptyError, Context context) {
                        // Logs restore_failed and shows a toast; the paywall stays open for
                        // another try.
                        runSafelyOnActivity(PaywallActivity.this, () -> logRestoreFailed(context));
                        showErrorMessage(PaywallActivity.this, "Restore failed: " + (adaptyError != null ? adaptyError.getMessage() : "unknown error"));
                    }

                    @Override
                    public void onRestoreSuccess(AdaptyProfile profile, Context context) {
                        runSafelyOnActivity(PaywallActivity.this, () -> logRestoreSuccess(context));
                        // Only ever sets the flag to true. A restore with no active level leaves
                        // the stored value unchanged but still finishes with RESULT_OK.
                        if (profile != null && hasActiveAccess(PaywallActivity.this, profile)) {
                            PremiumPrefs.setPremium(context, true);
                        }
                        finishAfterPurchase(PaywallActivity.this);
                    }

                    // Each helper sends one analytics event with the source PaywallActivity; most
                    // failure kinds go through logPurchaseFailed and differ only by the reason
                    // string.
                    private static void logPaywallClosed(Context context) {
                        AppAnalytics.getInstance().logPaywallClosed(context, "PaywallActivity");
                    }

                    private static void logLoadingProductsFailed(Context context) {
                        AppAnalytics.getInstance().logPurchaseFailed(context, "PaywallActivity", "loading_products_failed");
                    }

                    private static void logPurchaseFailed(Context context, String reason) {
                        AppAnalytics.getInstance().logPurchaseFailed(context, "PaywallActivity", reason);
                    }

                    private static void logPurchaseFinished(Context context, String productId) {
                        AppAnalytics.getInstance().logPurchaseAttempt(context, "PaywallActivity", productId);
                    }

                    private static void logPurchaseSuccess(Context context, Double price, String currency) {
                        AppAnalytics.getInstance().logPurchase(context, "PaywallActivity", price, currency);
                    }

                    private static void logUserCanceled(Context context) {
                        AppAnalytics.getInstance().logPurchaseFailed(context, "PaywallActivity", "user_canceled");
                    }

                    private static void logRenderingError(Context context) {
                        AppAnalytics.getInstance().logPurchaseFailed(context, "PaywallActivity", "rendering_error");
                    }

                    private static void logRestoreFailed(Context context) {
                        AppAnalytics.getInstance().logPurchaseFailed(context, "PaywallActivity", "restore_failed");
                    }

                    private static void logRestoreSuccess(Context context) {
                        AppAnalytics.getInstance().logRestorePurchaseSuccess(context, "PaywallActivity");
                    }
                }
        );
        // Registers this activity as the lifecycle, ViewModel store and saved-state owner on the
        // view before it is attached, for code inside the view that looks these owners up from the
        // view tree.
        ViewTreeLifecycleOwner.set(paywallView, this);
        ViewTreeViewModelStoreOwner.set(paywallView, this);
        ViewTreeSavedStateRegistryOwner.set(paywallView,this);
        setContentView(paywallView);
    }

    // ── Safe reflection helpers: directly call getter/method (no fields) ──

    /**
     * Try to call a no-arg method with given names (in order). Return first non-null result or null.
     */
    private Object invokeFirstAvailable(Object target, String... methodNames) {
        // A null target yields null, which lets callers pass in an intermediate result that may be
        // null, as resolvePriceAmount does with the price object.
        if (target == null) return null;
        for (String name : methodNames) {
            Object v = invokeNoArgMethod(target, name);
            // A method that exists but returns null is skipped just like a missing one, so the
            // next name is tried.
            if (v != null) return v;
        }
        return null;
    }

    private void runSafely(Runnable runnable) {
        try {
            // Catches every Throwable, including Errors, and discards it.
            runnable.run();
        } catch (Throwable ignored) {
            // ignored
        }
    }

    /**
     * This and the static methods below take the activity explicitly; the paywall listener calls
     * them with PaywallActivity.this, and each one delegates to a private instance method.
     */
    static void runSafelyOnActivity(PaywallActivity paywallActivity, Runnable runnable) {
        paywallActivity.runSafely(runnable);
    }

    private void logEvent(String reason) {
        // Reports through logPurchaseFailed with the given reason; this is how the paywall and
        // view-config failures are recorded.
        AppAnalytics.getInstance().logPurchaseFailed(this, "PaywallActivity", reason);
    }

    private void logEventSafely(String reason) {
        runSafelyOnActivity(this, () -> logEvent(reason));
    }

    static String productId(PaywallActivity activity, AdaptyPaywallProduct product) {
        return activity.resolveProductId(product);
    }

    static Double productPrice(PaywallActivity activity, AdaptyPaywallProduct product) {
        return activity.resolvePriceAmount(product);
    }

    static String productCurrencyCode(PaywallActivity activity, AdaptyPaywallProduct product) {
        return activity.resolveCurrencyCode(product);
    }

    static boolean hasActiveAccess(PaywallActivity activity, AdaptyProfile profile) {
        return activity.hasActiveAccessLevel(profile);
    }

    static void finishAfterPurchase(PaywallActivity activity) {
        activity.finishWithResultOnUiThread();
    }

    static void finishActivity(PaywallActivity activity) {
        activity.finishOnUiThread();
    }

    static void showErrorMessage(PaywallActivity activity, String message) {
        activity.showToast(message);
    }

    private String resolveProductId(AdaptyPaywallProduct product) {
        // Returns an empty string, not null, when the product is null or no getter yields a value.
        if (product == null) return "";
        // Names are tried in this order; the first non-null result wins and is turned into text
        // with String.valueOf.
        Object id = invokeFirstAvailable(product, "getVendorProductId", "getProductId", "getId");
        return id != null ? String.valueOf(id) : "";
    }

    /**
     * Finds the amount in three steps: getPriceAmount or getPriceValue on the product, then
     * getPrice itself if it is a Number, then getAmount, getPriceAmount or doubleValue on that
     * price object. For example, a getPrice returning an object whose getAmount gives 4.99 yields
     * 4.99. Non-numeric results are skipped, and null is returned when no step gives a Number.
     */
    private Double resolvePriceAmount(AdaptyPaywallProduct product) {
        if (product == null) return null;
        Object amountObj = invokeFirstAvailable(product, "getPriceAmount", "getPriceValue");
        if (amountObj instanceof Number) return ((Number) amountObj).doubleValue();
        Object price = invokeNoArgMethod(product, "getPrice");
        if (price instanceof Number) return ((Number) price).doubleValue();
        Object nested = invokeFirstAvailable(price, "getAmount", "getPriceAmount", "doubleValue");
        if (nested instanceof Number) return ((Number) nested).doubleValue();
        return null;
    }

    /**
     * Tries getCurrencyCode or getCurrency on the product, then on the object from getPrice. A
     * value found is turned into text with String.valueOf, and null is returned when none is
     * found.
     */
    private String resolveCurrencyCode(AdaptyPaywallProduct product) {
        if (product == null) return null;
        Object currency = invokeFirstAvailable(product, "getCurrencyCode", "getCurrency");
        if (currency != null) return String.valueOf(currency);
        Object price = invokeNoArgMethod(product, "getPrice");
        Object nested = invokeFirstAvailable(price, "getCurrencyCode", "getCurrency");
        return nested != null ? String.valueOf(nested) : null;
    }

    /**
     * Any active access level counts, whatever its id. A null profile, or any exception while
     * reading the levels, gives false.
     */
    private boolean hasActiveAccessLevel(AdaptyProfile profile) {
        try {
            if (profile.getAccessLevels() == null) return false;
            for (AdaptyProfile.AccessLevel level : profile.getAccessLevels().values()) {
                if (level != null && level.isActive()) return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private void finishWithResultOnUiThread() {
        // runOnUiThread runs finishWithResult at once when already on the UI thread; from any
        // other thread it is posted there.
        runOnUiThread(this::finishWithResult);
    }

    private void finishOnUiThread() {
        runOnUiThread(this::finish);
    }

    private void finishWithResult() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    private Object invokeNoArgMethod(Object target, String methodName) {
        if (target == null) return null;
        try {
            // getMethod finds only public methods, inherited ones included; an absent method, an
            // access problem or an exception thrown by the getter all end in null.
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable t) {
            return null;
        }
    }

    private void showToast(String message) {
        // Logged at error level as well as shown, so the message also appears in logcat.
        Log.e(TAG, message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set here; the screen stays empty until showPaywallView runs or the
        // activity finishes.
        fetchPaywall();
    }
}
