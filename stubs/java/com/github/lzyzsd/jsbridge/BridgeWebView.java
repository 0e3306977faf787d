// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which no registry serves: only the members this project calls.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a two-way message bridge. The page gets window.WebViewJavascriptBridge
 * (init, send, registerHandler, callHandler); native handlers are registered by name, and
 * callHandler reaches the page's handlers. Page-to-app messages are announced by loading
 * yy://__QUEUE_MESSAGE__/ and fetched back as yy://return/_fetchQueue/[json]. Messages sent
 * before the first page has loaded wait in the startup list.
 */
public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    static final String RETURN_DATA = "yy://return/_fetchQueue/";

    /**
     * The library loads its bridge script from a bundled asset file; this stub builds the script
     * inline.
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var frame=document.createElement('iframe');frame.style.display='none';document.documentElement.appendChild(frame);"
            + "var queue=[],handlers={},callbacks={},uid=1,defaultHandler=null;"
            + "function push(m){queue.push(m);frame.src='yy://__QUEUE_MESSAGE__/';}"
            + "function doSend(m,cb){if(cb){var id='cb_'+(uid++)+'_'+Date.now();callbacks[id]=cb;m.callbackId=id;}push(m);}"
            + "function dispatch(m){if(m.responseId){var f=callbacks[m.responseId];if(f){delete callbacks[m.responseId];f(m.responseData);}return;}"
            + "var reply=function(){};if(m.callbackId){var cid=m.callbackId;reply=function(d){push({responseId:cid,responseData:d});};}"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h)h(m.data,reply);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(fn){defaultHandler=fn;},"
            + "send:function(data,cb){doSend({data:data},cb);},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){doSend({handlerName:name,data:data},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];frame.src='yy://return/_fetchQueue/'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(json){dispatch(JSON.parse(json));}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<Message> startupMessage = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        Message m = new Message();
        m.handlerName = handlerName;
        m.data = data;
        if (callBack != null) {
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + SystemClock.uptimeMillis();
            responseCallbacks.put(callbackId, callBack);
            m.callbackId = callbackId;
        }
        queueMessage(m);
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    private void dispatchMessage(Message m) {
        String js = "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(m.toJson()) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The library sends this command as a javascript: URL through loadUrl; this stub uses
            // evaluateJavascript instead.
            evaluateJavascript(js, null);
        } else {
            post(() -> evaluateJavascript(js, null));
        }
    }

    /** The page announced queued messages: ask for them. */
    void flushMessageQueue() {
        evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", null);
    }

    /** The page's queued messages: replies to our calls, or calls of our handlers. */
    void handlerReturnData(String url) {
        String json;
        try {
            json = URLDecoder.decode(url.substring(RETURN_DATA.length()), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return;
        }
        for (Message m : Message.listFromJson(json)) {
            if (m.responseId != null) {
                CallBackFunction function = responseCallbacks.remove(m.responseId);
                if (function != null) {
                    function.onCallBack(m.responseData);
                }
                continue;
            }
            final String callbackId = m.callbackId;
            CallBackFunction responseFunction = data -> {
                if (callbackId != null) {
                    Message response = new Message();
                    response.responseId = callbackId;
                    response.responseData = data;
                    queueMessage(response);
                }
            };
            BridgeHandler handler = m.handlerName != null ? messageHandlers.get(m.handlerName) : defaultHandler;
            if (handler != null) {
                handler.handler(m.data, responseFunction);
            }
        }
    }

    /** A page has loaded: give it the bridge, then the messages that waited for it. */
    void onPageLoaded() {
        evaluateJavascript(BRIDGE_JS, null);
        List<Message> pending = startupMessage;
        startupMessage = null;
        if (pending != null) {
            for (Message m : pending) {
                dispatchMessage(m);
            }
        }
    }
}
