/*
 * Base activity for screens that hand a sticker pack to an external sticker app. addStickerPack
 * reports an analytics event with the referer. It then checks that at least one of the two target
 * packages is enabled. Depending on each package's whitelist status, it opens a chooser, targets
 * one package directly or only confirms. Both launch paths use request code 200, which
 * onActivityResult watches so it can log validation errors returned on cancel.
 */
package com.lanreza.starhalo.sticker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.log.Logger;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.base.BaseActivity;

public abstract class AddStickerPackActivity extends BaseActivity {

  protected void addStickerPack(String stickerPackIdentifier, String stickerPackName) {
    EventLogger.event("add_to_whatsapp").param("item_name", getReferer()).report();
    try {
      // whatsapp and whatsapp business
      if (!StickerWhitelistChecker.isWhatsAppEnabled(getPackageManager())
          && !StickerWhitelistChecker.isW4bEnabled(getPackageManager())) {
        Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        return;
      }
      boolean isWhitelistedFromWa = StickerWhitelistChecker
          .isWhatsAppWhitelisted(this, stickerPackIdentifier);
      boolean isWhitelistedFromW4b = StickerWhitelistChecker
          .isW4bWhitelisted(this, stickerPackIdentifier);
      // Neither whitelisted: the user picks a target through a chooser. Whitelisted only in the
      // second app: the intent targets the first package. Whitelisted only in the first: it
      // targets the second. Both whitelisted: no intent, just the added toast.
      if (!isWhitelistedFromWa && !isWhitelistedFromW4b) {
        addStickerPackToChooser(stickerPackIdentifier, stickerPackName);
      } else if (!isWhitelistedFromWa) {
        onSuccess(stickerPackIdentifier, stickerPackName, StickerWhitelistChecker.whatsAppPackage);
      } else if (!isWhitelistedFromW4b) {
        onSuccess(stickerPackIdentifier, stickerPackName, StickerWhitelistChecker.whatsApp4bPackage);
      } else {
        onStickerPackAdded();
      }
    } catch (Exception e) {
      // Any exception from the enabled or whitelist checks ends here: onFailed receives its
      // message, then the error toast is shown.
      Logger.logException("AddStickerPackActivity", "error adding sticker pack to WhatsApp", e);
      onFailed(e.getMessage());
      Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
    }
  }

  protected void onStickerPackAdded() {
    Toast.makeText(this, R.string.added_sticker_to_whatsapp, Toast.LENGTH_LONG).show();
  }

  /**
   * Empty hook for subclasses; it is called only from the catch in addStickerPack, not when a
   * launch throws ActivityNotFoundException, since those are caught inside onSuccess and
   * addStickerPackToChooser.
   */
  public void onFailed(String reason) {

  }

  private void onSuccess(String stickerPackIdentifier, String stickerPackName, String packageName) {
    Intent intent = createAddIntent(stickerPackIdentifier, stickerPackName);
    intent.setPackage(packageName);
    try {
      startActivityForResult(intent, 200);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
    }
  }

  private void addStickerPackToChooser(String stickerPackIdentifier, String stickerPackName) {
    Intent intent = createAddIntent(stickerPackIdentifier, stickerPackName);
    try {
      startActivityForResult(Intent.createChooser(intent,
          getString(R.string.add_to_whatsapp)), 200);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
    }
  }

  private Intent createAddIntent(String stickerPackIdentifier, String stickerPackName) {
    Intent intent = new Intent();
    // whatsapp and whatsapp business
    intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
    intent.putExtra("sticker_pack_id", stickerPackIdentifier);
    // Passes this app's provider authority so the receiving app can query pack metadata and files
    // from StickerContentProvider.
    intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
    intent.putExtra("sticker_pack_name", stickerPackName);
    return intent;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 200) {
      // Only a cancelled result that has data can carry "validation_error"; it is logged and
      // nothing else follows.
      if (resultCode == Activity.RESULT_CANCELED && data != null) {
        final String validationError = data.getStringExtra("validation_error");
        if (validationError != null) {
          Logger.logError("AddStickerPackActivity",
              "Validation failed:" + validationError);
        }
      }
    }
  }
}
