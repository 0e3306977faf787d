/*
 * Sits between AdLoader2 and the waterfall fetch. fetchAd gives the task a new random taskId and
 * starts a WaterfallFetcher with this object as its callback. The two result methods hand the
 * outcome to the wrapped callback, which AdLoader2 supplies as itself.
 */
package com.elravo.sdk.business.context;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.bidding2.FetchCallback;
import com.elravo.sdk.business.bidding2.WaterfallFetcher;

import java.util.List;
import java.util.UUID;

/**
 * 执行多个广告队列的请求
 */
public final class FetchListener implements FetchCallback {

    private FetchCallback listener;

    public FetchListener(FetchCallback listener) {
        this.listener = listener;
    }

    //首先请求广告队列,实际上是进行分发
    public void fetchAd(AdTask task) {
        task.taskId = UUID.randomUUID().toString();
        String fetch_ad = "fetch ad";
        String task_id = "taskId:" + task.taskId;
        String slotKey = "slotKey:" + task.slotKey;
        String adType = "adtype:" + task.adType;
        String loadType = "loadtype:" + task.loadType;
        // A new fetcher is built for each call and is not kept here.
        WaterfallFetcher fetcher = new WaterfallFetcher(task, this);
        fetcher.fetch();
    }

    @Override
    public void onFetchSuccess(AdTask task, List<BaseAdAdapter> adapters) {
        String fetch_ad_result = "fetch ad result:success";
        listener.onFetchSuccess(task, adapters);
    }

    @Override
    public void onFetchFail(AdTask task, AdError2 error) {
        // A null error is replaced with NO_AD before forwarding, so the wrapped callback always
        // receives a non-null error.
        error = error == null ? AdError2.NO_AD : error;
        String fetch_ad_result = "fetch ad result:fail. error message: " + error.getErrorMessage();
        listener.onFetchFail(task, error);
    }
}
