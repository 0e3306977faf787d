/*
 * Builds the request that uploads user-created content, turning a stored ContentUpload record plus
 * a few extra values into parameters for the media upload endpoint. Free-text fields (title, rich
 * title, rich info, tags, tag hash, poll options) are Base64-encoded through Base64Util, and
 * numeric fields become decimal strings. Most optional fields are added only when non-empty. The
 * built request carries the caller's callback and a no-cache policy, and its response is flagged
 * for decryption.
 */
package com.lanreza.starhalo.api;

import android.text.TextUtils;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.entity.NotifyUploadEntity;
import com.lanreza.starhalo.utils.Base64Util;

import java.util.Map;

public class NotifyUploadRequest extends DataRequest<NotifyUploadEntity> {

    private NotifyUploadRequest(ParamsRequest.RequestBuilder2<NotifyUploadEntity> builder) {
        super(builder);
    }

    public static NotifyUploadRequest create(ContentUpload contentUpload, String name, String base64file,
                                             String opt, String itemRid, String itemId,
                                             NetworkRequest2.ResponseCallback<NotifyUploadEntity> callback) {
        ParamsRequest.RequestBuilder2<NotifyUploadEntity> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getApiHost()).setPath("/api/media/mw/upload_from_user");
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = RequestParams.getSharedParams();
        params.put("filename", name);
        params.put("lang", contentUpload.getContentLang());
        params.put("upload_from", "1");
        params.put("source", "0");
        // The title key is always present: it holds Base64 text when the title is non-empty and an
        // empty string otherwise. Rich title and rich info below are left out entirely when empty.
        if (!TextUtils.isEmpty(contentUpload.getTitle())) {
            params.put("title", Base64Util.encodeBase64(contentUpload.getTitle()));
        } else {
            params.put("title", "");
        }

        if (!TextUtils.isEmpty(contentUpload.getRichTitle())) {
            params.put("rich_title", Base64Util.encodeBase64(contentUpload.getRichTitle()));
        }

        if (!TextUtils.isEmpty(contentUpload.getRichInfo())) {
            params.put("rich_info", Base64Util.encodeBase64(contentUpload.getRichInfo()));
        }

        if (!TextUtils.isEmpty(contentUpload.getTextBackground())) {
            params.put("background", contentUpload.getTextBackground());
        }

        // Both category fields are sent empty on every upload.
        params.put("category1", "");
        params.put("category2", "");

        // Tags and tag hash are encoded without the emptiness check used for the fields above.
        params.put("tags", Base64Util.encodeBase64(contentUpload.getTags()));
        params.put("tag_hash", Base64Util.encodeBase64(contentUpload.getTagHash()));

        if (!TextUtils.isEmpty(base64file)) {
            params.put("base64file", base64file);
        }

        params.put("duration", String.valueOf(contentUpload.getDuration()));//帖子时长
        params.put("width", String.valueOf(contentUpload.getWidth()));//视频宽度
        params.put("height", String.valueOf(contentUpload.getHeight()));//视频高度
        params.put("file_size", String.valueOf(contentUpload.getFile_size()));
        // The local content type "picture" is renamed to "photos" for the server. Any other type,
        // e.g. "video", is sent as is.
        if ("picture".equals(contentUpload.getContentType())) {
            params.put("ctype", "photos");
        } else {
            params.put("ctype", contentUpload.getContentType());
        }
        // A non-empty opt marks a poll: the options are Base64-encoded and sent together with the
        // record's poll deadline and poll type.
        if (!TextUtils.isEmpty(opt)) {
            params.put("opt", Base64Util.encodeBase64(opt));
            params.put("effective_time", String.valueOf(contentUpload.getPollDeadline()));
            params.put("poll_type", contentUpload.getPollType());
        }

        if (!TextUtils.isEmpty(itemRid)) {
            params.put("item_rid", itemRid);
        }

        // Without a poll, a non-empty itemId is sent Base64-encoded under the same "opt" key. When
        // a poll is present, itemId is dropped so it cannot overwrite the poll options.
        if (!TextUtils.isEmpty(itemId) && TextUtils.isEmpty(opt)) {
            params.put("opt", Base64Util.encodeBase64(itemId));
        }

        // When the record's location flag is 0, any lat and lng entries in the shared parameters
        // are removed, so no position goes out with this upload.
        if (contentUpload.getHasLocation() == 0) {
            params.remove("lat");
            params.remove("lng");
        }

        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new NotifyUploadRequest(builder);
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
