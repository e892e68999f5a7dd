/*
 * Routes guide-matrix function codes to the module that handles them. execute covers codes handled
 * without a screen: it builds one DispatchHandler per recognized code and passes it the context,
 * intent and callback. startOutSDK runs inside a hosting Activity. It first drops a duplicate
 * launch by comparing the code, the screen orientation and a weak reference to the last Activity,
 * all kept in static fields. It then fixes the requested orientation, initializes density and runs
 * the matching ActivityModule. Unrecognized codes are only logged in both paths.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.login.plugin.module.LoginPluginHost;
import com.qihoo.gamecenter.sdk.login.plugin.module.LoginPluginSwitch;
import com.qihoo.gamecenter.sdk.login.plugin.module.LoginPluginAuto;
import com.qihoo.gamecenter.sdk.login.plugin.module.LoginPluginQuick;
import com.qihoo.gamecenter.sdk.login.plugin.module.LoginPluginLogout;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileModule;
import com.qihoo.gamecenter.sdk.login.plugin.profile.task.GetUserInfoTask;
import com.qihoo.gamecenter.sdk.pay.auth.PayAuthHandler;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.modules.RechargeModule;
import com.qihoo.gamecenter.sdk.pay.modules.ExchangeModule;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.ContactListHandler;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendHandler;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteSettingLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.PromptDialogLayer;
import com.qihoo.gamecenter.sdk.support.module.WebPayHandler;
import com.qihoo.gamecenter.sdk.support.module.PrefetchHandler;
import com.qihoo.gamecenter.sdk.support.module.PaymentQuery;
import com.qihoo.gamecenter.sdk.support.module.PaymentResult;
import com.qihoo.gamecenter.sdk.support.module.SupportPageModule;
import com.qihoo.gamecenter.sdk.support.module.SupportPanelModule;

import java.lang.ref.WeakReference;

/**
 * PayModule分发器
 * 分发器负责接收引导矩阵发来的指令并调用各模块进行相应处理
 */
public class DispatcherPay implements Dispatcher {
    /**
     * Static state shared by every startOutSDK call, read together with activityRef and
     * lastFunctionCode to detect a repeated launch; it starts as landscape.
     */
    private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Held weakly so the dispatcher does not keep a closed Activity alive; it begins empty, so the
     * first launch proceeds.
     */
    private static WeakReference activityRef = new WeakReference(null);
    private static int lastFunctionCode = 0;

    /**
     * Emptying the reference makes the next startOutSDK see no live Activity and proceed, even for
     * the same code.
     */
    public static void clearActivityRef() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    @Override
    public final void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        Logger.debug("PayModule.", "Dispatcher", "execute() called, functionCode is ", Integer.valueOf(functionCode));
        StringResolver.resolve(StringKey.debug_mode_pro);
        Logger.init();

        // Stays null for an unrecognized code, in which case no handler runs and the callback is
        // not invoked here.
        ModuleLauncher.DispatchHandler dispatchHandler = null;
        switch (functionCode) {
            case 1026:
                dispatchHandler = new RechargeModule();
                break;
            case 2052:
                // WebPayHandler and GetUserInfoTask are the only handlers given the context at
                // construction; every handler receives it again in dispatch.
                dispatchHandler = new WebPayHandler(context);
                break;
            case 1027:
                dispatchHandler = new PrefetchHandler();
                break;
            case 265:
                dispatchHandler = new LoginPluginLogout();
                break;
            case 517:
                dispatchHandler = new InviteFriendHandler();
                break;
            case 518:
                dispatchHandler = new ContactListHandler();
                break;
            case 515:
                dispatchHandler = new GetUserInfoTask(context);
                break;
            default:
                Logger.warn("PayModule.", "Dispatcher", "Unrecognized execute function code: ", functionCode);
                break;
        }

        if (dispatchHandler != null) {
            dispatchHandler.dispatch(context, intent, callback);
        }
    }

    @Override
    public void startOutSDK(ControlHost controlHost, int functionCode, Intent intent) {
        Logger.debug("PayModule.", "Dispatcher", "startOutSDK() called, functionCode is ", Integer.valueOf(functionCode));
        // The host must be an Activity; any other ControlHost makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) controlHost;
        StringResolver.resolve(StringKey.debug_mode_pro);
        Logger.init();

        // 同一功能在同一方向下已有未结束的界面时，不再重复打开
        synchronized (activityRef) {
            // A true value forces the launch through even when everything else matches.
            boolean hasSavedInstanceState = intent.getBooleanExtra("has_saved_instance_state", false);
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            Activity topActivity = (Activity) activityRef.get();
            // Example: code 1025 arrives twice in landscape while the first Activity is still open
            // and not finishing, with no saved state. The second call takes the else branch and
            // finishes its Activity. A different code, a rotation, a finishing or collected
            // earlier Activity, or saved state instead records the new Activity and continues.
            if (lastFunctionCode != functionCode || topActivity == null || topActivity.isFinishing() || lastOrientation != currentOrientation || hasSavedInstanceState) {
                lastFunctionCode = functionCode;
                activityRef = new WeakReference(activity);
                lastOrientation = currentOrientation;
            } else {
                // The duplicate host closes before any orientation or module work, and no module
                // runs for it.
                activity.finish();
                return;
            }

        }

        // A missing extra means landscape.
        boolean isOrientationLandscape = intent.getBooleanExtra("screen_orientation", true);
        // The sensor variants exist from API 9 and allow either landscape or either portrait
        // direction; older releases get the fixed orientations.
        if (Build.VERSION.SDK_INT >= 9) {
            activity.setRequestedOrientation(isOrientationLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            activity.setRequestedOrientation(isOrientationLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs after the orientation request and before any module starts.
        DensityUtil.initDensity(activity);
        ModuleLauncher.ActivityModule module = null;

        // Several codes share a module: 261, 2054 and 2055 all start LoginPluginAuto, and 262 and
        // 264 both start ProfileModule.
        switch (functionCode) {
            case 259:
                module = new LoginPluginHost();
                break;
            case 261:
            case 2054:
            case 2055:
                module = new LoginPluginAuto();
                break;
            case 260:
                module = new LoginPluginSwitch();
                break;
            case 263:
                module = new LoginPluginQuick();
                break;
            case 262:
            case 264:
                module = new ProfileModule();
                break;
            case 1025:
                module = new Pay();
                break;
            case 1028:
                module = new ExchangeModule();
                break;
            case 2049:
                module = new PaymentQuery();
                break;
            case 2050:
                module = new PaymentResult();
                break;
            case 257:
            case 258:
                // For both 257 and 258, these two extras are added to the shared intent before it
                // is handed to PayAuthHandler.
                intent.putExtra("show_autologin_switch", true);
                intent.putExtra("hide_guide", true);
                module = new PayAuthHandler();
                break;
            case 2057:
                module = new SupportPageModule();
                break;
            case 2059:
                module = new SupportPanelModule();
                break;
            case 526:
                module = new InviteFriendLayer();
                break;
            case 529:
                module = new InviteSettingLayer();
                break;
            case 531:
                module = new PromptDialogLayer();
                break;
            // The host Activity is neither given a module nor finished here.
            default:
                Logger.warn("PayModule.", "Dispatcher", "Unrecognized function code: ", functionCode);
                break;
        }

        if (module != null) {
            // The module gets the original ControlHost and the intent, including any extras added
            // above.
            module.run(controlHost, intent);
        }
    }
}
