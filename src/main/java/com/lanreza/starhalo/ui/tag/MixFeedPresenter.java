/*
 * Loads one mix feed page by page for a list view. setLoading(true) restarts at page 1 with an
 * empty cursor, and setLoading(false) asks for the next page. Each successful response is mapped
 * by PostMixAssembler into UI entities and handed to the view, and its cursor is kept for the
 * following request. Callbacks do nothing once the view reports itself destroyed.
 */
package com.lanreza.starhalo.ui.tag;

import androidx.annotation.Nullable;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;
import com.lanreza.starhalo.entity.MixFollowResultEntity;
import com.lanreza.starhalo.entity.PostMixEntity;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.lanreza.starhalo.helper.PostMixAssembler;
import com.lanreza.starhalo.api.TagItemsRequest;

import java.util.List;

public class MixFeedPresenter implements LoadingView {

    private final ListDataView<PostMixUIEntity> view;
    private String mixId = null;
    private String mixType = null;

    private int page;
    private String cursor;
    private final PostMixAssembler mixMapper;


    public MixFeedPresenter(ListDataView<PostMixUIEntity> view, String mixId, String mixType) {
        this.view = view;
        this.mixId = mixId;
        this.mixType = mixType;
        mixMapper = new PostMixAssembler(view.getContext());
    }

    @Override
    public void setLoading(final boolean renew) {
        // Page and cursor change before the request is built, and neither callback changes them
        // back; e.g. renew gives page 1 with cursor "", and the next non-renew call sends page 2
        // with the cursor saved from page 1.
        if (renew) {
            cursor = "";
            page = 1;
        } else {
            page++;
        }

        TagItemsRequest request = TagItemsRequest.getFeaturedItems(mixId, mixType, page, cursor,
                new NetworkRequest2.ResponseCallback<MixFollowResultEntity>() {

            @Override
            public void onSuccess(@Nullable MixFollowResultEntity data, @Nullable Object extra, boolean isEmpty) {
                if (view.isDestroyed2()) return;
                if (data != null && data.isSuccess()) {
                    List<PostMixEntity> datas = data.getData();
                    List<PostMixUIEntity> list = mixMapper.assemble(datas);
                    view.showListPage(list, renew, list.isEmpty());

                    // Stored after the page is shown, so the next setLoading(false) sends it with
                    // the next page number.
                    cursor = data.getCursor();
                } else {
                    view.showError(null);
                }
            }

            @Override
            public void onError(@Nullable Exception exception, @Nullable Object extra) {
                if (view.isDestroyed2()) return;
                view.showError(null);
            }
        });
        request.execute();
    }


    @Override
    public void showLoading() {

    }

}
