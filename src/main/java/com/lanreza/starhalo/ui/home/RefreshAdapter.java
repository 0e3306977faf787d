/*
 * Binds a list of LocalMedia entries to item views that show a thumbnail, a play mark for video
 * files, and either a save button or a saved mark. Each bind attaches three click handlers: save
 * calls StatusLoader.saveStatus and swaps the button for the saved mark when it succeeds, share
 * picks video or media sharing by file name, and the thumbnail opens PreviewActivity at the bound
 * position. Every handler reports an analytics event tagged with the referer given at
 * construction. The list starts out null and is replaced directly by StatusFragment, which then
 * calls notifyDataSetChanged.
 */
package com.lanreza.starhalo.ui.home;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.account.StatusLoader;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.ui.preview.PreviewActivity;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.List;

public class RefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  Context context;
  LayoutInflater inflater;
  /**
   * Package-visible so StatusFragment can assign it directly; may be null until the first load
   * finishes.
   */
  List<LocalMedia> mediaList;

  /**
   * Passed unchanged into every event and into PreviewActivity.
   */
  String referer;

  @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the item view itself.
    final View view = inflater.inflate(R.layout.main_item, parent, false);
    return new ItemViewHolder(view);
  }

  @Override public int getItemViewType(int position) {
    // Returns the base value, so every position shares one view type and one holder class.
    return super.getItemViewType(position);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof ItemViewHolder) {
      final ItemViewHolder itemHolder = (ItemViewHolder) holder;
      final LocalMedia media = mediaList.get(position);
      // If the name matches neither check, playIcon keeps whatever visibility the holder last had.
      if (StatusLoader.isVideoFile(media.getName())) {
        ((ItemViewHolder) holder).playIcon.setVisibility(View.VISIBLE);
      } else if (FileDeleteUtils.isImageFile(media.getName())) {
        ((ItemViewHolder) holder).playIcon.setVisibility(View.GONE);
      }
      // Loads the thumbnail from the file path, with a background colour from AppUtils shown while
      // it loads.
      ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(context, itemHolder.thumbnail, media.getPath(),
          AppUtils.getLightThumbBgColor(0));
      // Both branches set both views, so a recycled holder never shows the state of its previous
      // item.
      if (media.isSaved()) {
        itemHolder.savedIcon.setVisibility(View.VISIBLE);
        itemHolder.saveLayout.setVisibility(View.GONE);
      } else {
        itemHolder.savedIcon.setVisibility(View.GONE);
        itemHolder.saveLayout.setVisibility(View.VISIBLE);
      }
      ((ItemViewHolder) holder).saveLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The toast, the rating prompt and the saved mark appear only when the save succeeds.
          boolean success = StatusLoader.saveStatus(media);
          if (success) {
            if (GpRatingHelper.shouldShow()) {
              // The cast needs the adapter's context to be a FragmentActivity; StatusFragment
              // passes getActivity().
              GpRatingHelper.show(((FragmentActivity) context)
                      .getSupportFragmentManager(),
                  "whatsapp_list_save");
            }
            ToastUtils.showShort(context, context.getString(R.string.status_download_completed));
            itemHolder.savedIcon.setVisibility(View.VISIBLE);
            itemHolder.saveLayout.setVisibility(View.GONE);
          }

          // Reported whether or not the save succeeded.
          EventLogger.create("home_list_save")
              .put("item_id", media.getPath())
              .put("item_type", StatusLoader.isVideoFile(media.getName()) ? "video"
                  : "picture")
              .put("referer", referer)
              .report();
        }
      });

      ((ItemViewHolder) holder).shareIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The file-name check picks the sharing path; both calls pass the same event label and
          // null for the last argument.
          if (StatusLoader.isVideoFile(media.getName())) {
            ShareHelper.shareVideoToWhatsApp(context, media, "home_list_share", null);
          } else {
            ShareHelper.shareMediaToWhatsApp(context, media, "home_list_share", null);
          }
          EventLogger.create("home_list_share")
              .put("item_id", media.getPath())
              .put("item_type", StatusLoader.isVideoFile(media.getName()) ? "video"
                  : "picture")
              .put("referer", referer)
              .report();
        }
      });

      itemHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // Passes the whole list and the position captured at bind time.
          PreviewActivity
              .start(context, mediaList, position, referer, "home");
          // item_status reads media.isSaved() at click time.
          EventLogger.create("home_list_click")
              .put("item_id", media.getPath())
              .put("item_type", StatusLoader.isVideoFile(media.getName()) ? "video"
                  : "picture")
              .put("item_status",
                  media.isSaved() ? "save"
                      : "unsave")
              .put("referer", referer)
              .report();
        }
      });
    }
  }

  @Override public int getItemCount() {
    // Null before StatusFragment hands over its first loaded list, and counted as empty.
    if (mediaList == null) {
      return 0;
    }
    return mediaList.size();
  }

  /**
   * Null lists count as size 0; because both comparisons return true, DiffUtil treats every
   * position pair as the same item with unchanged content.
   */
  public static class AdapterDiffCallBack extends DiffUtil.Callback {

    private List<LocalMedia> oldList;

    private List<LocalMedia> newList;

    @Override
    public int getOldListSize() {
      return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
      return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      // 如果 areItemsTheSame 返回 true ，就会进此回调判断内容是否一致。
      return true;
    }
  }

  /**
   * Looks up its child views once at creation, so binds do not call findViewById again.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder {

    ImageView thumbnail;
    View saveLayout;
    ImageView savedIcon;
    ImageView shareIcon;
    ImageView playIcon;

    public ItemViewHolder(View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.imageView);
      saveLayout = itemView.findViewById(R.id.save_layout);
      savedIcon = itemView.findViewById(R.id.saved);
      shareIcon = itemView.findViewById(R.id.share_whateapps);
      playIcon = itemView.findViewById(R.id.play);
    }
  }

  public RefreshAdapter(Context context, List<LocalMedia> mediaList, String referer) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.mediaList = mediaList;
    this.referer = referer;
  }
}
