/*
 * Extends WebView with a fallback JavaScript bridge for API levels below 17. Objects passed to
 * addJavascriptInterface are kept by name. A generated javascript: script defines a window object
 * for each name, whose functions call prompt with a 'MyApp:' prefixed JSON payload. That prompt is
 * then parsed and dispatched to the Java method by reflection. The nested clients call
 * onWebViewStateChanged on page, resource, history, progress and title events, which runs the
 * script again so the stubs exist in the current page. On API 17 and above, adding and removing go
 * straight to the platform WebView instead.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewEx extends WebView {
    /**
     * This class is the client of Web, to listen to
     * the state of loading events change.
     *
     */
    public static final class WebViewStateClient extends WebViewClient {

        @Override
        public final void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
            // The stubs live on the page's window object, so they are reapplied on each
            // navigation-related event; the script skips names that are already defined, so
            // repeated runs leave existing stubs in place.
            if (view instanceof WebViewEx) {
                ((WebViewEx) view).onWebViewStateChanged(view);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public final void onLoadResource(final WebView view, final String url) {
            if (view instanceof WebViewEx) {
                ((WebViewEx) view).onWebViewStateChanged(view);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            if (view instanceof WebViewEx) {
                ((WebViewEx) view).onWebViewStateChanged(view);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            if (view instanceof WebViewEx) {
                ((WebViewEx) view).onWebViewStateChanged(view);
            }
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * This class handles JS prompts and listens to title and progress change of Web.
     */
    public static final class JsPromptChromeClient extends WebChromeClient {

        @Override
        public final boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
            if (view instanceof WebViewEx && ((WebViewEx) view).handlePromptRequest(message, result)) {
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public final void onProgressChanged(final WebView view, final int newProgress) {
            if (view instanceof WebViewEx) {
                ((WebViewEx) view).onWebViewStateChanged(view);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            if (view instanceof WebViewEx) {
                ((WebViewEx) view).onWebViewStateChanged(view);
            }
        }
    }

    /**
     * Names of the public java.lang.Object methods; they are never emitted as stubs, and
     * invokeJsInterface cancels any prompt that names one.
     */
    private static final String[] OBJECT_METHOD_NAMES = {"getClass", "hashCode", "notify", "notifyAll", "equals", "toString", "wait"};

    /**
     * The map of embedded JS interfaces, by name.
     */
    private HashMap mJsInterfaces;

    /**
     * To hold the Javascript that added or removed.
     */
    private String mInjectedScript;

    public WebViewEx(final Context context) {
        super(context);
        this.mJsInterfaces = new HashMap();
        this.mInjectedScript = null;
        // Runs in every constructor, so the bridge is removed before any page is loaded.
        removeSearchBoxBridge();
    }

    public WebViewEx(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.mJsInterfaces = new HashMap();
        this.mInjectedScript = null;
        removeSearchBoxBridge();
    }

    public WebViewEx(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.mJsInterfaces = new HashMap();
        this.mInjectedScript = null;
        removeSearchBoxBridge();
    }

    @SuppressLint("NewApi")
    private void removeSearchBoxBridge() {
        final boolean isHCOrHigher = Build.VERSION.SDK_INT >= 11;
        // Only API levels 11 through 16 take this branch: below 11 the platform method is not
        // called, and from 17 on isNativeInterfaceSupported is true.
        if (isHCOrHigher && !isNativeInterfaceSupported()) {
            super.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * Emits one window object per name, with a stub for each public method that getMethods
     * returns, inherited ones included. For name "bridge" and a method String get(int, String),
     * the stub is get:function(arg0,arg1){ return
     * prompt('MyApp:'+JSON.stringify({obj:'bridge',func:'get',args:[arg0,arg1]})); }. An empty
     * name, a null object or a null builder appends nothing.
     */
    private static void appendJsInterfaceScript(final String name, final Object object, final StringBuilder builder) {
        if (!TextUtils.isEmpty(name) && object != null && builder != null) {
            final Class inputClass = object.getClass();
            // If the page already has a property with this name, only a console message is written
            // and the existing value stays.
            builder.append("if(typeof(window.").append(name).append(")!='undefined'){");
            builder.append("    console.log('window." + name + "_js_interface_name is exist!!');");
            builder.append("}else {");
            builder.append("    window.").append(name).append("={");

            for (final Method method : inputClass.getMethods()) {
                final String methodName = method.getName();
                if (!isObjectMethod(methodName)) {
                    builder.append("        ").append(methodName).append(":function(");

                    final int paramCount = method.getParameterTypes().length;
                    if (paramCount > 0) {
                        final int lastIndex = paramCount - 1;

                        // Writes arg0 to argN-1 separated by commas, so three parameters give
                        // arg0,arg1,arg2; a method with no parameters gets an empty list.
                        for (int i = 0; i < lastIndex; i++) {
                            builder.append("arg").append(i).append(",");
                        }

                        builder.append("arg").append(lastIndex);
                    }

                    builder.append(") {");

                    // Void methods still call prompt but discard its result; other stubs return
                    // the string the prompt resolves to, which is whatever invokeJsInterface
                    // passes to confirm.
                    if (method.getReturnType() != null
                            && method.getReturnType() != Void.TYPE) {
                        builder.append("            return prompt('MyApp:'+");
                    } else {
                        builder.append("            prompt('MyApp:'+");
                    }
                    builder.append("JSON.stringify({");
                    builder.append("obj:'").append(name).append("',");
                    builder.append("func:'").append(methodName).append("',");
                    builder.append("args:[");

                    if (paramCount > 0) {
                        final int lastIndex = paramCount - 1;

                        for (int i = 0; i < lastIndex; i++) {
                            builder.append("arg").append(i).append(",");
                        }

                        builder.append("arg").append(lastIndex);
                    }

                    builder.append("]})");
                    builder.append(");");
                    builder.append("        }, ");
                }
            }

            builder.append("    };");
            builder.append("}");
        }
    }

    /**
     * Invoke interface.
     */
    private boolean invokeJsInterface(final JsPromptResult result, final String object, final String func, final Object[] args) {
        // Returns true only when the named method ran. Each path answers result once, with confirm
        // on success and cancel otherwise.
        boolean invokeOk = false;
        final Object jsObject = this.mJsInterfaces.get(object);

        if (jsObject == null || func == null || isObjectMethod(func)) {
            result.cancel();
        } else {
            final int argsLength = args != null ? args.length : 0;
            Class[] argTypes = null;
            if (argsLength > 0) {
                argTypes = new Class[argsLength];

                for (int i = 0; i < argsLength; ++i) {
                    final Class argClass = args[i].getClass();
                    // JSON argument values map to lookup types: Integer to int, Boolean to
                    // boolean, anything else to String. For args [3, true, "x"] the lookup is
                    // (int, boolean, String). A decimal such as 1.5 looks up String, so a Java
                    // method taking double is not found and the prompt is cancelled.
                    argTypes[i] = argClass == Integer.class ? Integer.TYPE : (argClass == Boolean.class ? Boolean.TYPE : String.class);
                }
            }

            try {
                // Find the required method, and invoke it.
                final Method method = jsObject.getClass().getMethod(func, argTypes);
                // Second guard: a method that resolves to Object itself is handled like a missing
                // method. When there are no arguments, argTypes stays null, which getMethod treats
                // as an empty parameter list.
                if (method.getDeclaringClass() == Object.class) {
                    throw new NoSuchMethodException(func);
                }
                final Object promptRet = method.invoke(jsObject, args);
                // A null return, as from a void method, answers the prompt with an empty string;
                // otherwise the result's toString is sent back.
                if (promptRet == null || promptRet.getClass() == Void.TYPE) {
                    result.confirm("");
                } else {
                    result.confirm(promptRet.toString());
                }
                invokeOk = true;
            } catch (NoSuchMethodException e) {
                Logger.error("CommonModule.", "WebViewEx", e.toString());
                invokeOk = false;
            } catch (Exception e) {
                Logger.error("CommonModule.", "WebViewEx", e.toString());
                invokeOk = false;
            }

            if (!invokeOk) {
                result.cancel();
            }
        }

        return invokeOk;
    }

    /**
     * Exact, case-sensitive match; a null name returns false.
     */
    private static boolean isObjectMethod(final String name) {
        final String[] names = OBJECT_METHOD_NAMES;
        final int count = names.length;

        for (int i = 0; i < count; ++i) {
            final String objectMethod = names[i];
            if (objectMethod.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true for every message that carries the 'MyApp:' prefix, so such prompts never reach
     * the default handler. A payload such as {"obj":"bridge","func":"get","args":[3,"x"]} yields
     * object bridge, function get and args {3, "x"}. A payload that is not JSON, or that lacks
     * obj, func or args, is logged and the prompt is cancelled. Other messages return false.
     */
    private boolean handlePromptRequest(final String message, final JsPromptResult result) {
        if (message.startsWith("MyApp:")) {
            final String payload = message.substring("MyApp:".length());

            try {
                // Extract object name, function name, and arguments.
                final JSONObject jsonObj = new JSONObject(payload);
                final String object = jsonObj.getString("obj");
                final String func = jsonObj.getString("func");
                final JSONArray jsonArgs = jsonObj.getJSONArray("args");
                Object[] args = null;
                final int argsLength = jsonArgs != null ? jsonArgs.length() : 0;
                if (argsLength > 0) {
                    args = new Object[argsLength];

                    for (int i = 0; i < argsLength; ++i) {
                        args[i] = jsonArgs.get(i);
                    }
                }

                // invokeJsInterface answers the prompt itself, so its return value is ignored and
                // true is returned to stop further handling.
                invokeJsInterface(result, object, func, args);
                return true;
            } catch (Exception e) {
                Logger.error("CommonModule.", "WebViewEx", e.toString());
            }

            result.cancel();
            return true;
        }

        return false;
    }

    /**
     * Builds the script only when nothing is cached, then runs it in the current page through
     * loadUrl. The cached script is reused until removeJavascriptInterface clears it.
     */
    private void injectJsInterfaces() {
        if (!TextUtils.isEmpty(this.mInjectedScript)) {
            reloadInjectedScript();
        } else {
            this.mInjectedScript = buildInjectionScript();
            reloadInjectedScript();
        }
    }

    private void reloadInjectedScript() {
        loadUrl(this.mInjectedScript);
    }

    /**
     * Wraps the stubs of all registered interfaces in one immediately invoked function of the form
     * javascript:(function JsAddJavascriptInterface_(){...})(). An empty map returns null. If
     * building throws, the error is logged and the script is still closed with the stubs appended
     * so far.
     */
    private String buildInjectionScript() {
        if (this.mJsInterfaces.size() == 0) {
            this.mInjectedScript = null;
        } else {
            final Iterator iterator = this.mJsInterfaces.entrySet().iterator();
            final StringBuilder jsBuilder = new StringBuilder();
            jsBuilder.append("javascript:(function JsAddJavascriptInterface_(){");

            try {
                while (iterator.hasNext()) {
                    final Map.Entry entry = (Map.Entry) iterator.next();
                    final String name = (String) entry.getKey();
                    final Object interfaceObject = entry.getValue();
                    appendJsInterfaceScript(name, interfaceObject, jsBuilder);
                }
            } catch (Exception e) {
                Logger.error("CommonModule.", "WebViewEx", e.toString());
            }

            jsBuilder.append("})()");
            return jsBuilder.toString();
        }

        return null;
    }

    private static boolean isNativeInterfaceSupported() {
        return Build.VERSION.SDK_INT >= 17;
    }

    /**
     * When state changed, inject JS.
     */
    public final void onWebViewStateChanged(final WebView view) {
        if (view instanceof WebViewEx) {
            injectJsInterfaces();
        }
    }

    @Override
    public void addJavascriptInterface(final Object object, final String name) {
        // Empty or null names are ignored on every API level. Below 17 the object is only
        // recorded, and it reaches the page at the next state event that triggers injection.
        if (!TextUtils.isEmpty(name)) {
            if (isNativeInterfaceSupported()) {
                super.addJavascriptInterface(object, name);
            } else {
                this.mJsInterfaces.put(name, object);
            }
        }
    }

    /**
     * Loads the url, ignoring intent: urls.
     *
     * @param url the url to load
     */
    @Override
    public void loadUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            final int endIndex = url.indexOf(":");
            if (endIndex < 0) {
                super.loadUrl(url);
                return;
            }
            final String scheme = url.substring(0, endIndex);

            if (!scheme.equalsIgnoreCase("intent")) {
                super.loadUrl(url);
            }
        } else {
            super.loadUrl(url);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void removeJavascriptInterface(final String name) {
        // Below API 17, the cache is cleared so the script is rebuilt from the remaining map and
        // run at once.
        if (isNativeInterfaceSupported()) {
            super.removeJavascriptInterface(name);
        } else {
            this.mJsInterfaces.remove(name);
            mInjectedScript = null;
            injectJsInterfaces();
        }
    }
}
