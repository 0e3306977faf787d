package standin.start;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the device's web engine, which Robolectric lacks (its WebView only records calls):
 * loadUrl (and reload) fetches the page over HTTP (the JVM proxy takes it to the stand-in server) and
 * loadData / loadDataWithBaseURL take the page they are given (its address a data: URL, the page's text left out, or
 * the base address); either
 * page's inline scripts run in Rhino with a small document (title, elements, events, iframes whose
 * src goes to the WebViewClient's shouldOverrideUrlLoading as a real WebView does; text a script
 * sets as an element's textContent is printed, as the page draws blank) and the clients are told
 * (onPageStarted, onReceivedTitle, onProgressChanged 100, onPageFinished); evaluateJavascript runs
 * in the same page. Navigations and script runs are posted to the main looper, as the engine does.
 */
@Implements(WebView.class)
public class PageHost extends ShadowWebView {
    private static final String DOCUMENT = "var window=this;var __on={};var __el={};"
            + "function __elem(tag,id){var e={tagName:tag,id:id||'',style:{},children:[],appendChild:function(c){this.children.push(c);return c;},"
            + "setAttribute:function(k,v){this[k]=v;}};Object.defineProperty(e,'src',{get:function(){return this._src;},"
            + "set:function(v){this._src=v;__host.navigate(String(v));}});"
            + "Object.defineProperty(e,'textContent',{get:function(){return this._text||'';},"
            + "set:function(v){this._text=String(v);__host.log((this.id?'#'+this.id:this.tagName)+' '+this._text);}});return e;}"
            + "var document={_title:'',documentElement:__elem('html'),body:__elem('body'),"
            + "createElement:function(t){return __elem(t);},"
            + "getElementById:function(id){return __el[id]||(__el[id]=__elem('div',id));},"
            + "createEvent:function(){return {initEvent:function(n){this.type=n;}};},"
            + "addEventListener:function(n,f){(__on[n]=__on[n]||[]).push(f);},"
            + "dispatchEvent:function(e){(__on[e.type]||[]).slice().forEach(function(f){f(e);});return true;}};"
            + "Object.defineProperty(document,'title',{get:function(){return this._title;},"
            + "set:function(v){this._title=String(v);__host.title(this._title);}});"
            + "window.document=document;window.addEventListener=document.addEventListener;"
            + "window.setTimeout=function(f,ms){__host.later(f,ms||0);};"
            + "window.console={log:function(m){__host.log(String(m));}};";
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>([\\s\\S]*?)</script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title>([\\s\\S]*?)</title>", Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView real;
    private ScriptableObject page;
    private String pageUrl;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** What the page's scripts reach of the engine. */
    public final class Host {
        public void navigate(String url) {
            main.post(() -> {
                if (getWebViewClient() != null && getWebViewClient().shouldOverrideUrlLoading(real, url)) return;
                if (url.startsWith("http")) real.loadUrl(url);
            });
        }

        public void title(String title) {
            main.post(() -> {
                if (getWebChromeClient() != null) getWebChromeClient().onReceivedTitle(real, title);
            });
        }

        public void later(Function f, double ms) {
            main.postDelayed(() -> call(f), (long) ms);
        }

        public void log(String message) {
            System.out.println("[start] page " + pageUrl + ": " + message);
        }
    }

    /** loadUrl(url) comes here too (the shadow's loadUrl(url) calls this with no headers). */
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        main.post(() -> open(url));
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        main.post(() -> show("data:" + mimeType + ",", data));
    }

    /** A page given with a base address has that address (about:blank without one), as on a device. */
    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        main.post(() -> show(baseUrl == null ? "about:blank" : baseUrl, data));
    }

    private void show(String url, String data) {
        pageUrl = url;
        if (getWebViewClient() != null) getWebViewClient().onPageStarted(real, pageUrl, null);
        load(data);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        if (pageUrl != null) main.post(() -> open(pageUrl));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        main.post(() -> {
            Object result = run(script, "evaluateJavascript");
            if (callback != null) callback.onReceiveValue(result == null ? "null" : String.valueOf(result));
        });
    }

    private void open(String url) {
        pageUrl = url;
        if (getWebViewClient() != null) getWebViewClient().onPageStarted(real, url, null);
        String html;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                html = out.toString(StandardCharsets.UTF_8.name());
            }
            System.out.println("[start] page " + url + ": HTTP " + c.getResponseCode());
        } catch (Exception e) {
            System.out.println("[start] page " + url + ": " + e);
            if (getWebViewClient() != null) getWebViewClient().onReceivedError(real, -2, e.toString(), url);
            return;
        }
        load(html);
    }

    /** Runs the page at pageUrl: its title and inline scripts, then tells the clients it has loaded. */
    private void load(String html) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            page = cx.initStandardObjects();
            ScriptableObject.putProperty(page, "__host", Context.javaToJS(new Host(), page));
            cx.evaluateString(page, DOCUMENT, "document", 1, null);
        } finally {
            Context.exit();
        }
        Matcher title = TITLE.matcher(html);
        if (title.find()) run("document.title=" + org.json.JSONObject.quote(title.group(1).trim()) + ";", "title");
        Matcher script = SCRIPT.matcher(html);
        while (script.find()) run(script.group(1), pageUrl);
        if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(real, 100);
        if (getWebViewClient() != null) getWebViewClient().onPageFinished(real, pageUrl);
    }

    private Object run(String script, String name) {
        if (page == null) return null;
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            Object result = cx.evaluateString(page, script, name, 1, null);
            return result instanceof String || result instanceof Number || result instanceof Boolean ? result : null;
        } catch (RuntimeException e) {
            System.out.println("[start] page " + pageUrl + " script error: " + e.getMessage());
            return null;
        } finally {
            Context.exit();
        }
    }

    private void call(Function f) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            f.call(cx, page, page, new Object[0]);
        } catch (RuntimeException e) {
            System.out.println("[start] page " + pageUrl + " script error: " + e.getMessage());
        } finally {
            Context.exit();
        }
    }
}
