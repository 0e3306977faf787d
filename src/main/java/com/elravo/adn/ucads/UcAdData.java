/*
 * Mutable record of one ad as held by the SDK, mostly public fields filled by other code. Identity
 * is the adId alone, and getEndTime merges the VAST asset's expiry with the parsed info's end
 * time.
 */
package com.elravo.adn.ucads;

import android.widget.ImageView;

import com.elravo.adn.ucads.vast.VastAd;
import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.Logger;

import java.util.List;

public final class UcAdData {
   public String adId;
   public String tag = "";
   public boolean isVideo;
   public String adSource;
   public int bidType;
   public long expireTime;
   public float ratio;
   ImageView.ScaleType scaleType;
   public List<String> imageUrls;
   public String coverUrl;
   public String pageUrl;
   public String clickUrl;
   public long impressionTime;
   public long startTime;
   public long durationMs;
   public String remark;
   public int priority;
   public VastAd asset;
   public long updateTime;
   public int slotPos;
   public boolean disabled = false;
   int mode;
   long cacheTime;
   int state = 0;
   int errorCode = -1;
   public int sortOrder;
   public String categoryName;
   public UcAdInfo info;

   public final String getAssetUrl() {
      return this.asset != null ? this.asset.adSystem : "";
   }

   /**
    * A non-positive time means unset. If only one side is set, that side wins; if both are set,
    * the earlier wins. For example, VAST 5000 and info 3000 give 3000, and VAST 0 and info 3000
    * also give 3000. info must be non-null.
    */
   public final long getEndTime() {
      long endTime = this.asset != null && this.asset.getExpireTime() > 0L ? this.asset.getExpireTime() : 0L;
      if (SdkConstants.forceUpgrade) {
         Logger.log("UcAdData", "vast end time is " + endTime);
      }

      long assetEndTime = this.info.getEndTime();
      if (SdkConstants.forceUpgrade) {
         Logger.log("UcAdData", "asset end time is " + assetEndTime);
      }

      if (endTime <= 0L) {
         return assetEndTime;
      } else {
         return assetEndTime <= 0L ? endTime : Math.min(endTime, assetEndTime);
      }
   }

   /**
    * Equality and hash use only adId, which must be non-null before the object is compared or put
    * in a hash collection.
    */
   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         UcAdData data = (UcAdData)obj;
         return this.adId.equals(data.adId);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.adId.hashCode();
   }
}
