/*
 * Screen for reposting an existing piece of content with optional text, built on
 * BaseUploadActivity. start() sets the static StartUploadEvent state, packs the entity into a
 * nested bundle, launches the screen and reports the click. initData reads the entity back and
 * builds the presenter. initViews then shows a preview of the reposted content, unwrapping one
 * level if that content is itself a repost, and keeps a live character counter. The base class
 * works through the overrides: getTagEditor, checkUploadDraft, getUploadPresenter and
 * getUploadType.
 */
package com.lanreza.starhalo.ui.upload.repost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.AttachmentEntity;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.IResourceItem;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.event.StartUploadEvent;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.upload.BaseUploadActivity;
import com.lanreza.starhalo.ui.upload.CheckResult;
import com.lanreza.starhalo.ui.upload.UploadContract;
import com.lanreza.starhalo.ui.upload.richtext.edit.RichEditText;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

public class RepostUploadActivity extends BaseUploadActivity {
    private RepostUploadPresenter presenter;

    private BaseContentEntity entity;

    private RichEditText contentEdit;

    private TextView addDetailView;

    private TextView authorView;
    private TextView contentView;
    private ImageView contentImage;
    private ImageView playIcon;
    private View gifLabel;
    private TextView countView;

    /**
     * The entity goes inside an inner Bundle under "bundle"/"contentEntity", and initData reads it
     * with the same keys. The click is reported only when an entity was given.
     */
    public static void start(Activity context, BaseContentEntity entity, String referer) {
        StartUploadEvent.uploadPath = "repost";
        StartUploadEvent.uploadState = 0;
        Intent intent = new Intent(context, RepostUploadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("contentEntity", entity);
        intent.putExtra("bundle", bundle);
        setPrePageReferer(intent, referer);
        context.startActivity(intent);

        if (entity != null) {
            new FeedReporter().reportPostItemRepostClick(entity.getItemId(), entity.getSubCtype(), referer);
        }
    }


    @Override
    protected void initData() {
        super.initData();

        // If the activity was launched without that bundle, entity stays null, and the presenter
        // is still built with it.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            entity = bundle.getParcelable("contentEntity");
        }
        presenter = new RepostUploadPresenter(this, entity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_repost;
    }

    @Override
    protected CheckResult checkUploadDraft() {
        // A draft counts as valid only when the editor holds text; otherwise the English error
        // message is returned.
        boolean hasText = !TextUtils.isEmpty(getTagEditor().getText());
        return new CheckResult(hasText, hasText ? "" : "Text can't empty!");
    }

    @Override
    protected void initViews() {
        // Assigned before super.initViews(), so getTagEditor() already returns a non-null editor
        // during the base setup.
        contentEdit = findViewById(R.id.ettxt_content);
        super.initViews();

        countView = findViewById(R.id.tvCount);
        addDetailView = findViewById(R.id.tvAdd);

        authorView = findViewById(R.id.tvPostUserName);
        contentView = findViewById(R.id.tvPostContent);
        contentImage = findViewById(R.id.ivPostContentImg);
        playIcon = findViewById(R.id.ivPostPlayIco);
        gifLabel = findViewById(R.id.tvGifLabel);

        addDetailView.setVisibility(View.VISIBLE);
        addDetailView.setText(getResources().getString(R.string.add_detail));
        ViewCompat.setElevation(toolbar, ScreenUtil.dpToPx(this, 4f));
        toolbar.setNavigationIcon(R.drawable.icon_nav_back_gray);
        toolbar.setBackgroundResource(R.color.white);

        // When the entity is itself a repost, the preview shows the content it wraps.
        // RepostUploadPresenter unwraps the same way for the upload's type and background.
        if (entity != null) {
            IResourceItem item = entity.getResourceItem();
            if ("repost".equals(item.getCtype())) {
                bindEntity(item.getRepostData());
            } else {
                bindEntity(entity);
            }
        }

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Colour only: 500 or more characters shows for example "500/500" in red, and 499
                // shows "499/500" in gray.
                if (s != null) {
                    if (s.length() >= 500) {
                        countView.setTextColor(getResources().getColor(R.color.text_color_red));
                    } else {
                        countView.setTextColor(getResources().getColor(R.color.text_color_gray_3));
                    }
                    countView.setText(s.length() + "/500");
                } else {
                    countView.setTextColor(getResources().getColor(R.color.text_color_gray_3));
                    countView.setText("0/500");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 展示被转发内容的预览
     */
    private void bindEntity(BaseContentEntity repostData) {
        // Poll content gets no image, play icon or GIF label. Text content previews its background
        // image and the other types their img. Video and moment show the play icon. A null author
        // leaves the author line unchanged.
        if (repostData != null) {
            IResourceItem entityResource = repostData.getResourceItem();

            if (!"poll".equals(entityResource.getCtype())) {
                String url = "text".equals(entityResource.getCtype()) ? entityResource.getTextBackground() : entityResource.getImg();
                AppUtils.loadImage(contentImage, url);
                if ("video".equals(entityResource.getCtype()) || "moment".equals(entityResource.getCtype())) {
                    playIcon.setVisibility(View.VISIBLE);
                }

                if ("gif".equals(entityResource.getCtype()) || BaseContentEntity.isGifPictureType(repostData)
                        || isGifEntity(repostData)) {
                    gifLabel.setVisibility(View.VISIBLE);
                }
            }

            if (repostData.getAuthor() != null) {
                authorView.setText("@" + repostData.getAuthor().getNickname());
            }
            contentView.setText(PostEntity.getCompatibleTitle(repostData));
        }
    }

    /**
     * Only photo-type PostEntity values qualify. The check reads the first attachment's src and
     * its first component, so both attachment lists must be non-empty.
     */
    private boolean isGifEntity(BaseContentEntity repostData) {
        if (!BaseContentEntity.isPhotosType(repostData)) {
            return false;
        }

        if (!(repostData instanceof PostEntity)) {
            return false;
        }

        PostEntity post = (PostEntity) repostData;
        // photos
        AttachmentEntity attachment = post.getAttachments().get(0);
        AttachmentEntity component = attachment.getSrc().getAttachments().get(0);
        if ("gif".equals(component.getCtype())) {
            return true;
        }
        return false;
    }

    /**
     * Left empty. The repost fields of the upload are set in
     * RepostUploadPresenter.createTextUpload.
     */
    @Override
    protected void fillUpload(ContentUpload upload) {
    }

    @Override
    protected RichEditText getTagEditor() {
        return contentEdit;
    }

    @Override
    protected UploadContract.UploadPresenter getUploadPresenter() {
        return presenter;
    }

    @Override
    protected String getUploadType() {
        // Same "repost" value that start() writes to StartUploadEvent.uploadPath and the presenter
        // sets as content type.
        return "repost";
    }
}
