/*
 * Shows the saved sticker and offers close, add-to-keyboard and open-app actions. launch passes
 * the image path under "image_path", and onCreate loads it into the image view when it is not
 * empty. Clicks are routed through one switch on view id.
 */
package com.lanreza.starhalo.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;

public class StickerSaveResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The referer goes into the intent through setPrePageReferer and is read back later by
     * getReferer.
     */
    public static void launch(Context context, String imagePath, String refParam) {
        Intent i = new Intent(context, StickerSaveResultActivity.class);
        setPrePageReferer(i, refParam);
        i.putExtra("image_path", imagePath);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_result);
        findViewById(R.id.tvAddGboard).setOnClickListener(this);
        findViewById(R.id.tvOpenWsp).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);

        ImageView imageView = findViewById(R.id.imageView);

        String imagePath = getIntent().getStringExtra("image_path");
        // A missing or empty path leaves the image view as defined in the layout.
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(this,imageView, imagePath, 0);
        }

        TextView textView = findViewById(R.id.textView1);
        // Appends to whatever text the layout already gives the view.
        textView.append("!");
    }


    @Override
    public void onClick(View v) {
        // The add-to-keyboard action only reports an event here. The open action hands off to
        // ShareHelper without closing this screen.
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.tvAddGboard:
                new FeedReporter().reportAddToGboard(getReferer());
                break;
            case R.id.tvOpenWsp:
                ShareHelper.openWhatsApp(this);
                break;
        }
    }

    @Override
    public String getRefererSuffix() {
        // Suffix identifying this screen in referer strings.
        return "rstic";
    }

}
