package com.lanreza.starhalo.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnobex.login.logic.AccountPresenter;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppWebPageTest {

    /** The in-app page loads its URL; a starhalo:// link on it opens another in-app page. */
    @Test
    public void pageLoadsAndItsDeepLinkOpensAnotherPage() {
        AppCompatActivity activity = openEventPage();

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://h5.starhalo.example/event", shadowOf(webView).getLastLoadedUrl());

        // The inner URL is encoded so its own colon and slashes stay inside the url parameter
        // instead of splitting the query.
        String link = "starhalo://dispatch?event_type=webview&url="
                + Uri.encode("https://h5.starhalo.example/rules");
        // True means the fragment took the link itself, so the WebView does not load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), opened.getComponent().getClassName());
        // Plain web links stay in this page.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://h5.starhalo.example/next"));
    }

    /**
     * A page off the bridge's white list cannot open the image viewer through imageDisplay, as it can
     * call no other handler; an allowed page (every page with the debug flag) opens it.
     */
    @Test
    @Config(application = StarHaloApplication.class)
    public void imageDisplayOpensTheViewerOnlyForAnAllowedPage() throws Exception {
        AppCompatActivity activity = openEventPage();
        WebView webView = activity.findViewById(R.id.webView);
        String image = new JSONObject().put("image", new JSONArray().put("https://img.example/a.jpg")).toString();
        // One queued message names the handler, a callback id and the data, whose image array
        // lists a single picture.
        String call = "yy://return/_fetchQueue/" + Uri.encode(new JSONArray().put(new JSONObject()
                .put("handlerName", "imageDisplay").put("callbackId", "cb_1").put("data", image)).toString());

        // Without flagOne the call is still consumed, returning true, but it starts no activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call));
        assertNull(shadowOf(activity).getNextStartedActivity());

        CommonFlags.flagOne = true;
        try {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call);
        } finally {
            CommonFlags.flagOne = false;
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** A page that asked for a login stops listening for it once it is closed. */
    @Test
    @Config(application = StarHaloApplication.class)
    public void closedPageStopsListeningForTheLogin() throws Exception {
        // The presenter's private callback list is read by reflection. Sizes are compared with the
        // count taken before, since the singleton may already hold callbacks from elsewhere in the
        // process.
        Field field = AccountPresenter.class.getDeclaredField("accountCallbacks");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(AccountPresenter.getInstance());
        int before = listeners.size();
        AppCompatActivity activity = openEventPage();
        WebView webView = activity.findViewById(R.id.webView);
        // flagOne is set because the bridge runs no handler for this page without it, as the
        // imageDisplay test shows.
        CommonFlags.flagOne = true;
        try {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "yy://return/_fetchQueue/"
                    + Uri.encode(new JSONArray().put(new JSONObject().put("handlerName", "toUserLogin")).toString()));
        } finally {
            CommonFlags.flagOne = false;
        }
        assertEquals(before + 1, listeners.size());

        // Removing the fragment with commitNow runs its teardown at once, and that is when its
        // login callback has to leave the list.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        assertEquals(before, listeners.size());
    }

    /** The page's file input is answered when the user backs out of the picker, so it can ask again. */
    @Test
    public void cancelledFilePickerAnswersThePage() {
        AppCompatActivity activity = openEventPage();
        WebView webView = activity.findViewById(R.id.webView);

        List<String> answers = new ArrayList<>();
        // The ValueCallback records "none" for a null answer, otherwise the number of URIs it got.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView,
                uris -> answers.add(uris == null ? "none" : uris.length + " files"), new WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[0]; }
                    @Override public boolean isCaptureEnabled() { return false; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
                });
        // The page starts the params' GET_CONTENT intent for a result. A cancelled result with no
        // data is then fed back to it, which should reach the callback as null.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("[none]", answers.toString());
    }

    /** The in-app page of the event URL, in an activity that is set up. */
    private static AppCompatActivity openEventPage() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme goes on before setup, since setup creates the activity and AppCompat needs its
        // theme at that point.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        // commitNow adds the fragment at once, so its WebView exists when the caller looks it up
        // by id.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WebViewFragment.newInstance("https://h5.starhalo.example/event", "test"))
                .commitNow();
        return activity;
    }
}
