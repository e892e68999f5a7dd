/*
 * Supplies the SDK's user-visible strings from an in-memory map filled once in the static
 * initializer, not from the host app's resources. getString returns the stored text or runs it
 * through String.format with the given arguments, and both overloads throw
 * Resources.NotFoundException for a name with no entry. getStringResId instead uses reflection on
 * the host app's R$string class to find a real resource id. The Context parameter of getString is
 * not read.
 */
package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/** R文件辅助类，获取字符串资源 */
class RHelper {
    /**
     * Values double as format templates; %1$s-style placeholders are positional, so callers must
     * pass arguments in that order.
     */
    private static HashMap<String, String> sStringCache = new HashMap<String, String>();
    static {// 缓存字符串
        sStringCache.put("appstore_title", "360手机助手");

        sStringCache.put("appstore_notification_title_found_new_version", "%1$s有新版本了");
        sStringCache.put("appstore_notification_message_found_new_version_speed", "V%1$s，大小：%2$s");
        sStringCache.put("appstore_notification_message_found_new_version_patch", "V%1$s，可省流量%2$s");

        sStringCache.put("appstore_notification_title_apk_download_ok", "更新下载成功");
        sStringCache.put("appstore_notification_message_apk_download_ok", "%s下载成功");

        sStringCache.put("appstore_notification_title_apk_download_fail", "更新下载失败");
        sStringCache.put("appstore_notification_message_apk_download_fail", "%s下载失败");
     
        sStringCache.put("appstore_notification_tickertext_apk_downloading", "正在下载更新");
        sStringCache.put("appstore_notification_title_apk_downloading", "更新中...");
        sStringCache.put("appstore_notification_message_apk_downloading", "正在下载%s");
        sStringCache.put("appstore_notification_channel", "应用更新");

        sStringCache.put("appstore_update_speed", "高速更新");
        sStringCache.put("appstore_update_patch", "省流量更新");
        sStringCache.put("appstore_update", "直接更新");

        sStringCache.put("appstore_dialog_title_found_new_version", "发现新版本 %1$s");
        sStringCache.put("appstore_dialog_message_update", "更新内容:\n%1$s\n\n更新包大小:%2$s\n使用360手机助手省流量更新仅需要%3$s\n建议更新");
        sStringCache.put("appstore_dialog_message_update_patch", "更新内容:\n%1$s\n\n更新包大小:%2$s\n使用360手机助手更新，享受极速下载体验");
    }

    static String getString(Context context, String name) {
        String text = sStringCache.get(name);
        if (TextUtils.isEmpty(text)) {
            throw new NotFoundException("没有找到对应的字符串资源(" + name + ")，请确保已经将res目录下对应的.xml文件拷贝到你的工程中");
        }
        return text;
    }

    /**
     * Passing fewer arguments than the template has placeholders makes String.format throw; the
     * dialog update message, for example, needs three.
     */
    static String getString(Context context, String name, Object... formatArgs) {
        String text = sStringCache.get(name);
        if (TextUtils.isEmpty(text)) {
            throw new NotFoundException("没有找到对应的字符串资源(" + name + ")，请确保已经将res目录下对应的.xml文件拷贝到你的工程中");
        }
        return String.format(text, formatArgs);
    }

    /**
     * Looks for R$string only in the package named by context.getPackageName(), and accepts the
     * field only if it is a public static final int.
     */
    static int getStringResId(Context context, String name) {
        try {
            Class<?> clz = Class.forName(context.getPackageName() + ".R$string");
            Field field = clz.getField(name);
            int modifier = field.getModifiers();
            if ((field.getType().isAssignableFrom(Integer.TYPE)) // 类型int
                    && ((modifier & Modifier.FINAL) != 0) // final的
                    && ((modifier & Modifier.PUBLIC) != 0) // public的
                    && ((modifier & Modifier.STATIC) != 0)// static的
            ) {
                // For a static field getInt ignores its argument, so passing the class works.
                return field.getInt(clz);
            }
            // This NotFoundException is itself an Exception, so the catch below wraps it in a
            // second NotFoundException that has it as cause.
            throw new NotFoundException("没有找到对应的字符串资源(" + name + ")，请确保已经将res目录下对应的.xml文件拷贝到你的工程中");
        } catch (Exception e) {
            // Every reflective failure, such as a missing class or field, comes out as
            // NotFoundException with the original exception as cause.
            throw (NotFoundException) new NotFoundException("没有找到对应的字符串资源(" + name + ")，请确保已经将res目录下对应的.xml文件拷贝到你的工程中")
                    .initCause(e);
        }
    }

}
