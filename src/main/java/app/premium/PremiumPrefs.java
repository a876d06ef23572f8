/*
 * Keeps one premium flag under the key is_premium in a private SharedPreferences file, opened
 * through the application context. Reads default to false, and setPremium uses apply, which
 * updates memory at once and writes to disk asynchronously.
 */
package app.premium;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 【高级会员状态持久化】
 *
 * <p>本类只负责"读/写 本地高级会员状态"这件事，状态保存在
 * SharedPreferences 文件 adapty_premium 中。
 */
public abstract class PremiumPrefs {

    /**
     * 读取当前是否高级会员。
     * - 如果从未写入过：返回 false
     * - 已写入过：返回实际保存的值
     */
    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean("is_premium", false);
    }

    /**
     * 写入高级会员状态。
     */
    public static void setPremium(Context context, boolean premium) {
        prefs(context).edit().putBoolean("is_premium", premium).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("adapty_premium", Context.MODE_PRIVATE);
    }
}
