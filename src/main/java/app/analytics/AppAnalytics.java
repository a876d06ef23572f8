/*
 * Records app analytics events. Each public log method builds a small property map under a fixed
 * event name and hands it to logEvent. logEvent drops null values, optionally writes a Logcat line
 * and a Toast, then forwards the event to Firebase Analytics and to AppsFlyer according to the
 * flags given at construction. Firebase receives a sanitized event name and a Bundle with
 * sanitized keys, while AppsFlyer receives the raw event name and a flattened map. A shared
 * instance must be installed with setInstance before getInstance is used, or getInstance throws
 * IllegalStateException.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * AppAnalyticsEvents - 分析封装类
 *
 * <p>使用前先创建实例并调用 {@link #setInstance(AppAnalytics)}，
 * 之后通过 {@link #getInstance()} 调用对应的 {@code logXXX(...)} 方法记录事件。
 *
 * <p>已经内置的埋点方法如下：
 * <ul>
 *   <li>{@link #logInstall(Context, String)}：安装</li>
 *   <li>{@link #logFirstOpen(Context, String)}：首次打开 App</li>
 *   <li>{@link #logFeatureCompleted(Context, String, String)}：完成某个核心功能</li>
 *   <li>{@link #logFirstFeatureCompleted(Context, String, String)}：第一次完成核心功能</li>
 *   <li>{@link #logPurchase(Context, String, Double, String)}：购买成功</li>
 *   <li>{@link #logPurchaseAttempt(Context, String, String)}：发起购买</li>
 *   <li>{@link #logPurchaseFailed(Context, String, String)}：购买失败</li>
 *   <li>{@link #logRestorePurchaseSuccess(Context, String)}：恢复购买成功</li>
 *   <li>{@link #logPaywallViewed(Context, String, String)}：查看某个付费墙</li>
 *   <li>{@link #logPaywallVariantViewed(Context, String, String, String)}：查看某个付费墙实验组</li>
 *   <li>{@link #logPaywallClosed(Context, String)}：关闭付费墙</li>
 * </ul>
 *
 * <p>这些事件会被送到 Firebase Analytics（可选）和 AppsFlyer（可选）。
 */
public class AppAnalytics {

    // 事件名和参数名只允许字母、数字和下划线，这个正则用来把非法字符替换掉
    private static final Pattern invalidNamePattern = Pattern.compile("[^a-zA-Z0-9_]");

    // 全局唯一实例（通过 setInstance 设置）
    private static volatile AppAnalytics instance;

    /**
     * Dereferenced only inside logEvent when firebaseEnabled is true, so it must be non-null in
     * that case and may be null otherwise.
     */
    private final FirebaseAnalytics firebaseAnalytics;

    /**
     * Both send flags are fixed at construction, and each gates one destination in logEvent
     * independently, so either, both or neither may receive an event.
     */
    private final boolean firebaseEnabled;
    private final boolean appsFlyerEnabled;

    private final boolean debugLogging; // 是否打印调试日志

    public AppAnalytics(
            FirebaseAnalytics firebaseAnalytics,
            boolean enableFirebaseAnalytics,
            boolean enableAppsFlyer,
            boolean enableDebugLogging) {

        this.firebaseAnalytics = firebaseAnalytics;
        this.firebaseEnabled = enableFirebaseAnalytics;
        this.appsFlyerEnabled = enableAppsFlyer;
        this.debugLogging = enableDebugLogging;
    }

    /**
     * Formats the event as one line and logs it under the tag AppAnalyticsEvents-<source>, then
     * shows the same text in a short Toast prefixed with [source]. For example, paywall_viewed
     * with paywall_id=main gives "Event: paywall_viewed | paywall_id=main".
     */
    private void logDebugEvent(
            Context context,
            String source,
            String eventName,
            Map<String, Object> eventProperties) {

        if (!debugLogging) {
            return;
        }

        String tag = "AppAnalyticsEvents-" + source;

        StringBuilder paramsText = new StringBuilder();
        paramsText.append("Event: ").append(eventName);

        // With no properties the separator is skipped entirely, so an empty map gives just "Event:
        // install".
        if (!eventProperties.isEmpty()) {
            paramsText.append(" | ");

            boolean isFirst = true;

            for (Map.Entry<String, Object> entry : eventProperties.entrySet()) {

                // isFirst places " | " between entries only, never after the last one, and entries
                // appear in the map's iteration order.
                if (!isFirst) {
                    paramsText.append(" | ");
                }

                paramsText.append(entry.getKey())
                        .append("=")
                        .append(entry.getValue());

                isFirst = false;
            }
        }

        String message = paramsText.toString();

        // 1️⃣ Logcat
        Log.d(tag, message);

        // 2️⃣ Toast
        Toast.makeText(context.getApplicationContext(),
                "[" + source + "] " + message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Throws if setInstance has never been called or was last called with null; no instance is
     * created here.
     */
    public static AppAnalytics getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppAnalyticsEvents is not initialized");
        }
        return instance;
    }

    /**
     * 生成发给 AppsFlyer 的属性表：String、Number、Boolean 原样保留，
     * 其他非 null 的值转换成字符串。
     */
    private Map<String, Object> toStringMap(Map<String, Object> eventProperties) {
        // Builds a new HashMap, so the caller's map is left unchanged, the order of cleaned is not
        // kept, and null values are left out. For example, a List value [a, b] is sent as the
        // string "[a, b]".
        Map<String, Object> flatValues = new HashMap<>();
        for (Map.Entry<String, Object> entry : eventProperties.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                flatValues.put(entry.getKey(), value);
            } else if (value != null) {
                flatValues.put(entry.getKey(), String.valueOf(value));
            }
        }

        return flatValues;
    }

    /**
     * 把属性转成发给 Firebase 的 Bundle，参数名会先经过清理。
     */
    private Bundle toBundle(Map<String, Object> eventProperties) {
        // Keys that sanitize to the same name collide, and the entry iterated later wins; for
        // example, "plan-id" and "plan id" both become "plan_id". Only Double, Float, Integer and
        // Long keep a numeric type, while Short, Byte and other Number types fall through to the
        // string branch.
        Bundle bundle = new Bundle();

        for (Map.Entry<String, Object> entry : eventProperties.entrySet()) {
            String key = sanitizeParamName(entry.getKey());
            Object value = entry.getValue();

            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putString(key, String.valueOf(value)); // Boolean 以字符串形式写入
            } else if (value != null) {
                bundle.putString(key, String.valueOf(value));
            }
        }

        return bundle;
    }

    // 把非法字符替换成下划线，并按原名长度截断到最多 40 个字符
    private String sanitizeEventName(String eventName) {
        // Example: "Paywall Viewed!" becomes "Paywall_Viewed_". A 50-character name keeps only its
        // first 40 characters, and names of 40 or fewer characters are not shortened.
        return invalidNamePattern.matcher(eventName).replaceAll("_").substring(0, Math.min(40, eventName.length()));
    }

    // 通用的事件参数清理方法：替换非法字符并截断
    private String sanitizeParamName(String key) {
        // Same rule as for event names, applied to each Bundle key; for example, "plan-id" becomes
        // "plan_id".
        return invalidNamePattern.matcher(key).replaceAll("_").substring(0, Math.min(40, key.length()));
    }

    /**
     * 统一的事件发送通道
     *
     * 1. 在 debug 模式下，先打印到 Logcat 并弹出 Toast；
     * 2. 如果开启了 Firebase，就把属性转成 Bundle 格式发过去；
     * 3. 如果开启了 AppsFlyer，就把属性转成 Map 格式发过去。
     *
     * 注意：值为 null 的参数会在这里被直接清理掉。
     */
    private void logEvent(Context context, String source, String eventName, Map<String, Object> eventProperties) {

        // A null property map is treated as empty. The LinkedHashMap keeps the caller's iteration
        // order, so the debug text and the Bundle see entries in the same order as the input map.
        Map<String, Object> cleaned = new LinkedHashMap<>();

        if (eventProperties != null) {
            for (Map.Entry<String, Object> entry : eventProperties.entrySet()) {
                if (entry.getValue() == null) continue; // 跳过 null 的属性
                cleaned.put(entry.getKey(), entry.getValue());
            }
        }

        // 打印调试信息（只在调试模式下有效）
        logDebugEvent(context, source, eventName, cleaned);

        // The debug output above runs before either send, whether or not any destination is
        // enabled, and it shows the unsanitized event name.
        if (firebaseEnabled) {
            Bundle bundle = toBundle(cleaned);
            String firebaseEventName =
                    sanitizeEventName(
                            eventName); // 保证事件名只包含字母、数字、下划线
            firebaseAnalytics.logEvent(firebaseEventName, bundle); // 发送到 Firebase
        }

        if (appsFlyerEnabled) {
            Map<String, Object> flatValues = toStringMap(cleaned);

            // This applies only to an event named exactly app_crash with a non-null stacktrace
            // value. The trace sent to AppsFlyer is cut to its first 500 characters, so a
            // 1,200-character trace keeps characters 0 to 499. The Bundle sent to Firebase above
            // still holds the full value, and shorter traces pass through unchanged.
            if ("app_crash".equals(eventName)
                    && flatValues.get("stacktrace") != null) {
                String stackTrace = String.valueOf(flatValues.get("stacktrace"));
                flatValues = new HashMap<>(flatValues);
                flatValues.put(
                        "stacktrace",
                        stackTrace.length() > 500 ? stackTrace.substring(0, 500) : stackTrace);
            }

            // Unlike the Firebase branch, the event name is passed as given, with no character
            // replacement or truncation.
            AppsFlyerLib.getInstance()
                    .logEvent(
                            context,
                            eventName,
                            flatValues); // 发送到 AppsFlyer

        }
    }

    /**
     * Replaces the shared instance; because the field is volatile, a thread calling getInstance
     * afterwards sees the new value. Passing null makes getInstance throw again.
     */
    public static void setInstance(AppAnalytics analyticsInstance) {
        instance = analyticsInstance;
    }

    /**
     * Sent with no properties, so Firebase gets an empty Bundle and AppsFlyer an empty map.
     */
    public void logInstall(Context context, String source) {
        logEvent(context, source, "install", new HashMap<>());
    }

    public void logFirstOpen(Context context, String source) {
        logEvent(context, source, "first_open", new HashMap<>());
    }

    /**
     * A null featureName is dropped in logEvent, so the event is then sent without feature_name.
     */
    public void logFeatureCompleted(Context context, String source, String featureName) {
        Map<String, Object> props = new HashMap<>();
        props.put("feature_name", featureName);
        logEvent(context, source, "core_action_completed", props);
    }

    public void logFirstFeatureCompleted(Context context, String source, String featureName) {
        Map<String, Object> props = new HashMap<>();
        props.put("feature_name", featureName);
        logEvent(context, source, "first_core_action_completed", props);
    }

    /**
     * price is boxed, so it can be null, in which case revenue is dropped. Otherwise it reaches
     * Firebase as a double and AppsFlyer as a Number; for example, 4.99 with USD sends
     * revenue=4.99 and currency=USD.
     */
    public void logPurchase(Context context, String source, Double price, String currency) {
        Map<String, Object> purchaseProperties = new HashMap<>();
        purchaseProperties.put("revenue", price);
        purchaseProperties.put("currency", currency);

        logEvent(context, source, "purchase", purchaseProperties);
    }

    /**
     * The product ID is recorded under the key plan_id.
     */
    public void logPurchaseAttempt(Context context, String source, String productId) {
        Map<String, Object> purchaseProperties = new HashMap<>();
        purchaseProperties.put("plan_id", productId);

        logEvent(context, source, "purchase_attempt", purchaseProperties);
    }

    public void logPurchaseFailed(Context context, String source, String reason) {
        Map<String, Object> numberMap = new HashMap<>();
        numberMap.put("reason", reason);

        logEvent(context, source, "purchase_failed", numberMap);
    }

    public void logRestorePurchaseSuccess(Context context, String source) {
        logEvent(context, source, "restore_purchase_success", new HashMap<>());
    }

    /**
     * 查看某个付费墙。
     *
     * @param paywallId 付费墙 ID，用来区分不同付费墙。
     */
    public void logPaywallViewed(Context context, String source, String paywallId) {
        Map<String, Object> props = new HashMap<>();
        props.put("paywall_id", paywallId);
        logEvent(context, source, "paywall_viewed", props);
    }

    /**
     * 查看某个付费墙的实验组。
     *
     * @param experimentId 实验 ID。
     * @param variant      变体名。
     */
    public void logPaywallVariantViewed(
            Context context, String source, String experimentId, String variant) {
        // If both arguments are null, the event is still sent, with no properties.
        Map<String, Object> props = new HashMap<>();
        props.put("experiment_id", experimentId);
        props.put("variant", variant);
        logEvent(context, source, "paywall_variant_viewed", props);
    }

    /**
     * 关闭付费墙。
     */
    public void logPaywallClosed(Context context, String source) {
        logEvent(context, source, "paywall_closed", new HashMap<>());
    }
}
