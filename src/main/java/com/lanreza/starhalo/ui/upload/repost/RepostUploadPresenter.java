/*
 * Builds the ContentUpload record for a repost and hands it to the view when prepareContent is
 * called. The outer entity is stored whole as JSON along with its item id. The repost type and
 * background image come from the wrapped content when the entity is itself a repost, matching the
 * activity's preview.
 */
package com.lanreza.starhalo.ui.upload.repost;

import com.ixnobex.library.base.util.GsonUtils;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.IResourceItem;
import com.lanreza.starhalo.ui.upload.UploadContract;
import com.lanreza.starhalo.ui.upload.UploadPresenterImpl;

public class RepostUploadPresenter extends UploadPresenterImpl {
    private UploadContract.UploadView uploadView;

    private BaseContentEntity entity;

    public RepostUploadPresenter(UploadContract.UploadView uploadView, BaseContentEntity entity) {
        // Passes null as the base class's second argument and keeps its own reference to the view
        // for showUpload.
        super(uploadView, null);
        this.uploadView = uploadView;
        this.entity = entity;
    }

    @Override
    public void prepareContent() {
        ContentUpload textUpload = createTextUpload();
        uploadView.showUpload(textUpload);
    }

    private ContentUpload createTextUpload() {
        ContentUpload upload = new ContentUpload();
        // The creation time is epoch seconds narrowed to int. Entity must be non-null, since it is
        // dereferenced below.
        upload.setCreateTime((int) (System.currentTimeMillis() / 1000));
        upload.setContentType("repost");
        upload.setPostEntity(GsonUtils.gson.toJson(entity));
        // The rid is always the outer entity's id, even when the type and background below are
        // taken from the content it wraps.
        upload.setRepostRid(entity.getItemId());

        IResourceItem item = entity.getResourceItem();
        if ("repost".equals(item.getCtype())) {
            BaseContentEntity repostData = item.getRepostData();
            if (repostData != null) {
                item = repostData.getResourceItem();
            }
        }
        upload.setRepostType(item.getCtype());

        if (!"poll".equals(item.getCtype())) {
            String url = "text".equals(item.getCtype()) ? item.getTextBackground() : item.getImg();
            upload.setTextBackground(url);
        }

        return upload;
    }
}
