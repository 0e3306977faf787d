/*
 * Displays a log file in a WebView: it reads the file path from the "log_filepath" intent extra,
 * converts it to a file URI and loads that URI.
 */
package com.elravo.api;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.elravo.sdk.R;

import java.io.File;

public class OpenLogFileActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_log_file);

        WebView interwebView = (WebView) findViewById(R.id.open_logfile_webview);
        // A missing extra yields null, and the File constructor then throws a
        // NullPointerException.
        String filePath = getIntent().getStringExtra("log_filepath");
        File logFile = new File(filePath);
        Uri uri = Uri.fromFile(logFile);
        interwebView.loadUrl(uri.toString());
    }

}
