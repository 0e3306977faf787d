/*
 * Binds each saved media item to a grid cell with a thumbnail, a play or GIF badge, a duration
 * label for videos, and handlers for sharing to WhatsApp and opening a full preview. convert
 * delegates to bindMedia, which picks the badge from the file path and MIME type, loads the image
 * and sets both click listeners on every bind. The listType given by the host fragment is mapped
 * to a top_tab value and sent, with the referer, in the share and detail-click events. Tapping a
 * thumbnail opens PreviewActivity with the whole data list and that item's index.
 */
package com.lanreza.starhalo.ui.saved;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.StatusLoader;
import com.lanreza.starhalo.media.MediaHelper;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.ui.preview.PreviewActivity;

public class SavedAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Passed to the share helpers and to PreviewActivity; the thumbnail loader uses the image
     * view's own context instead.
     */
    Context context;
    private String referer;
    /**
     * Compared against two known list names to choose the reported top_tab; any other value
     * reports status.
     */
    private String listType;

    public SavedAdapter(Context context, String listType, String referer) {
        super(R.layout.main_item);
        this.context = context;
        this.referer = referer;
        this.listType = listType;
    }

    @Override
    protected void convert(final BaseViewHolder helper, LocalMedia item) {
        bindMedia(helper, item);
    }

    protected void bindMedia(BaseViewHolder helper, final LocalMedia media) {
        ImageView imageView = helper.getView(R.id.imageView);

        // Video is tested first, so a path StatusLoader treats as video never reaches the image
        // branch.
        if (StatusLoader.isVideoFile(media.getPath())) {
            helper.setVisible(R.id.play,true);
            // The duration is divided by 1000 and truncated. For example, 65400 gives 65, which
            // FormatUtils formats, while 999 gives 0 and the label is hidden.
            int duration = (int) (media.getDuration() / 1000);
            if (duration > 0) {
                helper.setVisible(R.id.duration, true);
                helper.setText(R.id.duration, FormatUtils.formatDuration(duration));
            } else {
                // With false, setGone hides the view entirely rather than leaving blank space.
                helper.setGone(R.id.duration, false);
            }
            helper.setImageResource(R.id.play,R.drawable.icon_list_play);
        } else if (FileDeleteUtils.isImageFile(media.getPath())) {
            // Among images only GIFs, found by MIME type, get a badge, which reuses the play view
            // with a GIF icon.
            if(MediaHelper.isGif(media.getMimeType())) {
                helper.setImageResource(R.id.play, R.drawable.comment_icon_gif);
                helper.setVisible(R.id.play, true);
            }else{
                helper.setGone(R.id.play, false);
            }
            helper.setGone(R.id.duration, false);
        }
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(imageView.getContext(), imageView, media.getPath(), 0);
        // Every cell shows the saved marker and hides the save layout.
        helper.setVisible(R.id.saved,true);
        helper.setGone(R.id.save_layout,false);

        // Listeners are set on every bind, so each one captures the item currently shown in this
        // cell.
        helper.getView(R.id.share_whateapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemType = "picture";
                // Videos go to the video share helper and report item_type video; everything else
                // goes to the media helper and reports picture.
                if (MediaHelper.isVideo(media.getPath())) {
                    ShareHelper.shareVideoToWhatsApp(context, media, "save_list_share", null);
                    itemType = "video";
                } else {
                    ShareHelper.shareMediaToWhatsApp(context, media, "save_list_share", null);
                }
                // For example, download_video_list gives video, download_dps_list gives image, and
                // any other list gives status.
                String topType="status";
                if("download_dps_list".equals(listType)){
                    topType="image";
                }else if("download_video_list".equals(listType)){
                    topType="video";
                }
                EventLogger.event("download_list_share")
                        .put("item_type",itemType)
                        .put("top_tab",topType)
                        .put("referer",referer)
                        .report();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is found with indexOf in the adapter's current data, the same list
                // passed alongside it; the source tag saved is fixed.
                PreviewActivity.start(context, mData, mData.indexOf(media), referer, "saved");
                String topType="status";
                if("download_dps_list".equals(listType)){
                    topType="image";
                }else if("download_video_list".equals(listType)){
                    topType="video";
                }

                // Here the item type is read from the file name, not the path.
                String itemType = StatusLoader.isVideoFile(media.getName()) ? "video":"picture";
                EventLogger.event("download_detail_click")
                        .put("item_type",itemType)
                        .put("top_tab",topType)
                        .put("referer",referer)
                        .report();
            }
        });
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }
}
