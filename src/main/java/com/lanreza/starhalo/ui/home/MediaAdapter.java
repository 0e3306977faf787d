/*
 * Shows local media files in a RecyclerView. Each row has a thumbnail, a play marker for videos,
 * and either a save control or a saved mark, plus a share button. Binding reads the LocalMedia at
 * the position, sets visibility from its name and saved flag, and wires three click handlers. The
 * handlers save through StatusLoader, share through ShareHelper, or open PreviewActivity with the
 * whole list. Each click reports an EventLogger event with the media path, a video or picture
 * type, and the referer.
 */
package com.lanreza.starhalo.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.StatusLoader;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.ui.preview.PreviewActivity;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    Context context;
    /**
     * Held by reference, and the same list object is handed to PreviewActivity on a thumbnail
     * click.
     */
    List<LocalMedia> mediaList;
    String referer;

    public MediaAdapter(Context context, List<LocalMedia> mediaList, String referer){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mediaList = mediaList;
        this.referer = referer;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every position inflates the same main_item layout, matching the single view type below.
        View view = inflater.inflate(R.layout.main_item, parent, false);
        MediaViewHolder mediaViewHolder = new MediaViewHolder(view);
        return mediaViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates MediaViewHolder, so this check always passes for holders
        // made here.
        if (holder instanceof MediaViewHolder){
            final MediaViewHolder viewHolder = (MediaViewHolder) holder;
            final LocalMedia media = mediaList.get(position);
            // For a name that is neither a video nor an image file, playIcon keeps whatever
            // visibility the recycled holder had from its previous binding.
            if (StatusLoader.isVideoFile(media.getName())){
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            }else {
                if (FileDeleteUtils.isImageFile(media.getName())) {
                    viewHolder.playIcon.setVisibility(View.GONE);
                }
            }
            // The thumbnail is loaded from the media path, with a placeholder color from
            // getLightThumbBgColor(0).
            ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(context, viewHolder.thumbnail, media.getPath(), AppUtils.getLightThumbBgColor(0));
            // The saved mark and the save control are always shown one at a time, chosen from
            // isSaved at bind time.
            if (media.isSaved()){
                viewHolder.savedIcon.setVisibility(View.VISIBLE);
                viewHolder.saveLayout.setVisibility(View.GONE);
            }else {
                viewHolder.savedIcon.setVisibility(View.GONE);
                viewHolder.saveLayout.setVisibility(View.VISIBLE);
            }

            viewHolder.saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When saveStatus returns false, nothing on screen changes, but the event
                    // below is still reported.
                    if (StatusLoader.saveStatus(media)){
                        // The context must be a FragmentActivity here or the cast throws. The
                        // toast and the saved mark show only when saveMedia reports success.
                        if(ClickStat.canShow()) ClickStat.show(((FragmentActivity) context).getSupportFragmentManager(), "whatsapp_list_save");
                        ToastUtils.showShort(context, context.getString(R.string.status_download_completed));
                        viewHolder.savedIcon.setVisibility(View.VISIBLE);
                        viewHolder.saveLayout.setVisibility(View.GONE);
                    }
                    // Logged on every save click whether or not the save succeeded; the type comes
                    // from the file name, with anything not a video counted as picture.
                    EventLogger.event("home_list_save").put("item_id", media.getPath())
                            .put("item_type", StatusLoader.isVideoFile(media.getName()) ? "video" : "picture")
                            .put("referer", referer).report();
                }
            });

            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Video files go to the video share method; every other file goes to the
                    // general media share method, both tagged "home_list_share".
                    if (StatusLoader.isVideoFile(media.getName())) {
                        ShareHelper.shareVideoToWhatsApp(context, media, "home_list_share", null);
                    } else {
                        ShareHelper.shareMediaToWhatsApp(context, media, "home_list_share", null);
                    }
                    EventLogger.event("home_list_share").put("item_id", media.getPath())
                            .put("item_type", StatusLoader.isVideoFile(media.getName()) ? "video" : "picture")
                            .put("referer", referer).report();
                }
            });

            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time and is passed with the full list
                    // so the preview can open at this item.
                    PreviewActivity.start(context, mediaList, position, referer, "home");
                    EventLogger.event("home_list_click").put("item_id", media.getPath())
                            .put("item_type", StatusLoader.isVideoFile(media.getName()) ? "video" : "picture")
                            .put("item_status", media.isSaved() ? "save" : "unsave")
                            .put("referer", referer).report();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the RecyclerView default of 0, so all rows share one view type.
        return super.getItemViewType(position);
    }

    /**
     * The views are looked up once per holder and reused on every rebind.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        View saveLayout;
        ImageView savedIcon;
        ImageView shareButton;
        ImageView playIcon;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView)itemView.findViewById(R.id.imageView);
            saveLayout = itemView.findViewById(R.id.save_layout);
            savedIcon = (ImageView) itemView.findViewById(R.id.saved);
            shareButton = (ImageView) itemView.findViewById(R.id.share_whateapps);
            playIcon = (ImageView) itemView.findViewById(R.id.play);
        }
    }
}
