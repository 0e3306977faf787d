/*
 * Exposes Java objects to pages in a WebView. From API 17 on, each object is registered directly
 * through addJavascriptInterface. Below that, objects are stored by name, and injectInterfaces
 * loads a generated javascript: URL that defines a window object for each name; its methods send
 * each call as a JSON message through prompt(). addInterface and injectInterfaces both use the
 * WebView set by attachWebView, and the generated script is built once and then cached.
 */
package com.lanreza.starhalo.jsbridge;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsBridge {
    private WebView webView;
    /**
     * Filled only below API 17; on newer devices it stays empty and injectInterfaces returns at
     * once.
     */
    private HashMap<String, Object> jsInterfaces = new HashMap<>();
    private String cachedScript = null;

    /**
     * getMethods also returns the public methods inherited from Object, so these are left out of
     * the generated script.
     */
    private static final String[] excludedMethodNames = {"getClass", "hashCode", "notify", "notifyAll", "equals", "toString", "wait"};

    public void attachWebView(WebView webView) {
        this.webView = webView;
        removeLegacyInterface();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addInterface(Object object, String interfaceName) {
        if (TextUtils.isEmpty(interfaceName))
            return;

        if (supportsAddInterface()) {
            webView.addJavascriptInterface(object, interfaceName);
        } else {
            jsInterfaces.put(interfaceName, object);
        }
    }

    @SuppressLint("NewApi")
    private boolean removeLegacyInterface() {
        // Runs only on API 11 through 16, where removeJavascriptInterface exists but objects are
        // not added directly.
        if (supportsRemoveInterface() && !supportsAddInterface()) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            return true;
        }
        return false;
    }

    public void injectInterfaces(WebView webView) {
        try {
            if (jsInterfaces.isEmpty())
                return;

            // The script is cached on the first build, so objects added after the first injection
            // do not appear in later injections.
            if (TextUtils.isEmpty(cachedScript)) {
                cachedScript = buildScript();
            }

            this.webView.loadUrl(cachedScript);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Builds a script exposing each stored object on window, routing calls through prompt()
    private String buildScript() {
        // With no stored objects the cache is cleared and null is returned.
        if (jsInterfaces.size() == 0) {
            cachedScript = null;
            return null;
        }

        Iterator<Map.Entry<String, Object>> iterator = jsInterfaces.entrySet().iterator();
        StringBuilder script = new StringBuilder();
        script.append("javascript:(function JsAddJavascriptInterface_(){");
        try {
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                appendInterface(next.getKey(), next.getValue(), script);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        script.append("})()");
        return script.toString();
    }

    private void appendInterface(String interfaceName, Object object, StringBuilder script) {

        if (TextUtils.isEmpty(interfaceName) || object == null || script == null)
            return;

        Class clazz = object.getClass();
        // If window already has a property with this name, the definition is skipped, so injecting
        // the same script again keeps the first object.
        script.append("if(typeof(window.");
        script.append(interfaceName);
        script.append(")!='undefined'){");
        script.append("    console.log('window."+interfaceName+"_js_interface_name is exist!!');");
        script.append("}else {");
        script.append("    window.");
        script.append(interfaceName);
        script.append("={");

        Method[] methods = clazz.getMethods();

        for (Method method : methods) {
            String methodName = method.getName();
            if (isExcludedMethod(methodName))
                continue;

            // Overloaded methods share one name, so the later key in the object literal replaces
            // the earlier one.
            script.append("        ");
            script.append(methodName);
            script.append(":function(");
            Class<?>[] parameterTypes = method.getParameterTypes();
            int length = parameterTypes.length;
            if (length > 0)
            {
                int i;
                // Writes arg0 to argN-1 separated by commas; with two parameters the loop writes
                // "arg0," and the line after it writes "arg1".
                for (i = 0; i < length - 1; ++i)
                {
                    script.append("arg");
                    script.append(i);
                    script.append(",");
                }
                script.append("arg");
                script.append(i);
            }
            script.append(") {");
            // Non-void methods hand prompt's result string back to the JavaScript caller, while
            // void methods drop it.
            if (method.getReturnType() != void.class)
            {
                script.append("            return ");
                script.append("prompt('");
                script.append("MyApp:");
                script.append("'+");
            }
            else
            {
                script.append("            prompt('");
                script.append("MyApp:");
                script.append("'+");
            }

            // For an interface "app" with a one-parameter method "log", this gives
            // prompt('MyApp:'+JSON.stringify({obj:'app',func:'log',args:[arg0]})).
            script.append("JSON.stringify({");
            script.append("obj");
            script.append(":'");
            script.append(interfaceName);
            script.append("',");
            script.append("func");
            script.append(":'");
            script.append(methodName);
            script.append("',");
            script.append("args");
            script.append(":[");

            if (length > 0) {
                int i;
                for (i = 0; i < length - 1; ++i)
                {
                    script.append("arg");
                    script.append(i);
                    script.append(",");
                }
                script.append("arg");
                script.append(i);
            }

            script.append("]})");
            script.append(");");
            // Each method ends with a comma, including the last, before the object literal closes.
            script.append("        }, ");
        }

        script.append("    };");
        script.append("}");
    }

    private boolean isExcludedMethod(String methodName) {
        for (String excludedMethodName : excludedMethodNames) {
            if (excludedMethodName.equals(methodName))
                return true;
        }
        return false;
    }

    private boolean supportsRemoveInterface() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean supportsAddInterface() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

}
