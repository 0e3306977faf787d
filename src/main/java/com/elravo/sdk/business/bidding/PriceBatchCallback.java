package com.elravo.sdk.business.bidding;

import android.util.SparseArray;

import com.elravo.sdk.business.adcore.PriceInfo;

/**
 * Called once per request with the whole result array, on failure as well as success.
 */
public interface PriceBatchCallback {

  /**
   * 价格请求结果回调
   *
   * @param results 按 adn 配置哈希值索引的价格信息
   */
  void onResults(SparseArray<PriceInfo> results);
}
