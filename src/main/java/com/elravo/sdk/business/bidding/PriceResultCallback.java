package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adcore.PriceInfo;

/**
 * 价格请求结果回调
 */
public interface PriceResultCallback {

  /**
   * 价格请求成功回调
   *
   * @param info 价格信息
   */
  void onSuccess(PriceInfo info);

  /**
   * 价格请求失败回调
   */
  void onFail();
}
