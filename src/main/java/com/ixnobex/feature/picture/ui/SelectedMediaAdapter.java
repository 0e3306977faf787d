/*
 * Runs a grid for picking local media. LocalMediaForUI items become a camera cell (type 1), and
 * every other LocalMedia becomes a thumbnail cell (type 0). Thumbnail cells show video durations,
 * grey out videos outside 3 to 600 seconds and mark GIFs, and in multi-select mode they show a
 * selection index badge. Tapping a cell reports the item through SelectResultListener, or in
 * multi-select opens a full-screen ImageShowFragment over the list. Camera launches and
 * direct-return crops go through the AvatarChoiceHelper set with setCameraListener. Every
 * handleSelect call, and every camera tap that passes the count check, is logged as a video_select
 * event.
 */
package com.ixnobex.feature.picture.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.ixnobex.feature.base.host.FragmentNavigator;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.picture.R;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.lanreza.starhalo.entity.LocalMediaForUI;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.imageloader.ImageOptionsFactory;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectedMediaAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    /**
     * Receives each item the adapter accepts as a selection, after its source has been set to
     * album.
     */
    public interface SelectResultListener {
        void onSelectResult(LocalMedia media);
    }

    /**
     * Owned by the caller. This class only reads its size, to block the camera once maxCount items
     * are chosen in multi-select mode.
     */
    private List<LocalMedia> selectedMedia;
    /**
     * Receives camera launches and crop requests. When it is null, camera taps are only logged,
     * and direct-return images are never delivered.
     */
    private AvatarChoiceHelper cameraListener;
    private SelectResultListener selectListener;

    @Override
    protected void convert(BaseViewHolder holder, LocalMedia item) {
        bindItem(holder, item);
    }

    private String referer;
    private SelectConfig config;
    /**
     * Sent as item_src with every selection event. Nothing in this class changes it.
     */
    private String sourceTag = "Videos";

    public SelectedMediaAdapter(SelectConfig config, String referer, List<LocalMedia> selectedMedia,  SelectResultListener listener) {
        super(R.layout.item_select_media);
        this.referer = referer;
        this.config = config;
        this.selectedMedia = selectedMedia;
        // The view type comes from the item's class, and onCreateDefViewHolder maps the same two
        // numbers to holder classes.
        setMultiTypeDelegate(new MultiTypeDelegate<LocalMedia>() {
            @Override
            protected int getItemType(LocalMedia entity) {
                return typeOf(entity);
            }

            // 1: camera entry, 0: media item
            protected int typeOf(LocalMedia entry) {
                if (entry instanceof LocalMediaForUI) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        this.selectListener = listener;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Any other type yields null, but typeOf only ever returns 0 or 1.
        switch (viewType) {
            case 0:
                holder = new MediaHolder(getItemView(R.layout.item_select_media, parent));
                break;

            case 1:
                holder = new CameraHolder(getItemView(R.layout.item_camera, parent));
                break;
            default:
                break;
        }
        return holder;
    }

    public void setCameraListener(AvatarChoiceHelper l) {
        this.cameraListener = l;
    }

    protected void bindItem(BaseViewHolder holder, LocalMedia item) {
        // Branches on the holder's class rather than the item's, so it relies on
        // onCreateDefViewHolder having paired them.
        if (holder instanceof CameraHolder) {
            holder.setOnClickListener(R.id.card_view, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cameraListener != null) {
                        // In multi-select mode the camera is blocked once the caller's list holds
                        // maxCount items. For example, with the default of 9 and 9 items chosen,
                        // the toast appears, the method returns and no event is logged.
                        if (config != null && config.isMultiSelect() && selectedMedia != null && selectedMedia.size() >=
                                config.getMaxCount()) {
                            ToastUtils.showShortAsync("u can select " + config.getMaxCount() + " photos at most");
                            return;
                        }
                        cameraListener.launchCamera();
                    }
                    // Logged even when no camera listener is set.
                    EventLogger.event("video_select")
                            .put("referer", referer)
                            .put("item_type", "camera")
                            .send();
                }
            });
        } else {
            // The item records its current adapter position on every bind.
            item.setPosition(holder.getAdapterPosition());
            ImageLoaderHolder.getInstance().getLoader().displayWithOptions(item.getPath(), (ImageView) holder.getView(R.id.imageView), ImageOptionsFactory.defaultOptions());

            if (FileDeleteUtils.isVideo(item.getPath())) {
                holder.getView(R.id.play).setVisibility(View.GONE);
                // Duration is in milliseconds and is passed on as whole seconds, so 65400 becomes
                // 65. A duration of zero or less hides the label.
                if (item.getDuration() > 0) {
                    holder.getView(R.id.duration).setVisibility(View.VISIBLE);
                    holder.setText(R.id.duration, FormatUtils.formatDuration((int)(item.getDuration() / 1000)));
                } else {
                    holder.getView(R.id.duration).setVisibility(View.GONE);
                }
                // videos shorter than 3 s or longer than 600 s are greyed out
                if ((item.getDuration() / 1000) < 3) {
                    // Integer division truncates, so 2999 ms counts as 2 s and is greyed out,
                    // while 600999 ms counts as 600 s and is allowed. A duration of 0 also counts
                    // as too short.
                    holder.setGone(R.id.greyView, true);
                    holder.setOnClickListener(R.id.greyView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showShort(mContext, R.string.too_short_tips);
                        }
                    });
                } else if ((item.getDuration() / 1000) > 600) {
                    holder.setGone(R.id.greyView, true);
                    holder.setOnClickListener(R.id.greyView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showShort(mContext, R.string.too_long_tips);
                        }
                    });
                } else {
                    holder.setGone(R.id.greyView, false);
                }
            } else {
                holder.getView(R.id.play).setVisibility(View.GONE);
                holder.getView(R.id.duration).setVisibility(View.GONE);
            }

            if (FileDeleteUtils.isGif(item.getPath())) {
                holder.getView(R.id.tvGifLabel).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.tvGifLabel).setVisibility(View.GONE);
            }

            // In multi-select mode the badge toggles selection and an image tap opens the preview
            // instead. A non-zero selectIndex is shown as text and marks the badge selected, and 0
            // clears it.
            if (config != null && config.isMultiSelect()) {
                View view = holder.getView(R.id.tvCheckIndex);
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleSelect(item);
                    }
                });
                if (item.getSelectIndex() != 0) {
                    holder.getView(R.id.tvCheckIndex).setSelected(true);
                    holder.setText(R.id.tvCheckIndex, "" + item.getSelectIndex());
                } else {
                    holder.getView(R.id.tvCheckIndex).setSelected(false);
                    holder.setText(R.id.tvCheckIndex,  "");
                }
            } else {
                holder.getView(R.id.tvCheckIndex).setVisibility(View.GONE);
            }

            holder.setOnClickListener(R.id.imageView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (config != null && config.isMultiSelect()) {
                        // The position is read when the tap happens, not captured at bind, so the
                        // preview starts at the cell's current position.
                        openPreview(holder.getAdapterPosition());
                    } else {
                        handleSelect(item);
                    }
                }
            });
        }
    }

    /**
     * Non-GIF images with directReturn go to the crop flow instead of the listener. GIFs over
     * LocalMedia's image limit are rejected with a toast. Everything else, videos included, is
     * marked album and reported. The event is sent in every case, rejected ones too.
     */
    private void handleSelect(LocalMedia item) {
        if (FileDeleteUtils.isImageFile(item.getPath())) {
            if (FileDeleteUtils.isGif(item.getPath())) {
                if (!LocalMedia.isWithinImageLimit(item.getSize())) {
                    ToastUtils.showShort(mContext, R.string.less_5mb);
                } else {
                    item.setSource("album");
                    notifySelected(item);
                }
            } else {
                if (config != null && config.isDirectReturn()) {
                    if (cameraListener != null) {
                        cameraListener.startCropFromPath(item.getPath());
                    }
                } else {
                    item.setSource("album");
                    notifySelected(item);
                }
            }
        } else {
            item.setSource("album");
            notifySelected(item);
        }
        DecimalFormat df = new DecimalFormat("0.00");
        // Size is divided by 1024 and kept to two decimals, so 1536 becomes 1.50. wait_time
        // carries the duration in whole seconds.
        String sizeKb = df.format(item.getSize() / 1024f);
        EventLogger.event("video_select")
                .put("referer", referer)
                .put("item_type", FileDeleteUtils.isVideo(item.getPath()) ? "video" : "picture")
                .put("item_src", sourceTag)
                .put("wait_time", String.valueOf((item.getDuration() / 1000)))
                .put("item_name", sizeKb)
                .send();
    }

    private void openPreview(int index) {
        // Previews the adapter's whole data list, not only the selected items.
        List<LocalMedia> list = getData();
        // An empty list opens nothing.
        if (list.size() <= 0) {
            return;
        }

        int startIndex = 0;
        // When a camera cell leads the list, it is left out of the preview and the index moves
        // down by one. A tap at adapter position 4 therefore opens image 3, the fourth photo.
        if (config != null && config.isCameraFirst()) {
            LocalMedia temp = list.get(0);
            if (temp instanceof LocalMediaForUI) {
                index--;
                startIndex = 1;
            }
        }
        List<Image> imageList = new ArrayList<>();
        for (int i = startIndex; i < list.size(); i++) {
            Image image = new Image();
            // Each preview Image carries only the local path as img_big.
            image.setImg_big(list.get(i).getPath());
            imageList.add(image);
        }
        ImageShowFragment fragment = ImageShowFragment.newInstance(imageList, true, index, referer);
        FragmentNavigator.Options2 options = new FragmentNavigator.Options2();
        options.replace = true;
        ServiceLocator.get(FragmentNavigator.class).open(mContext, fragment, referer, options);
    }

    /**
     * The item is silently dropped when no listener was given.
     */
    private void notifySelected(LocalMedia item) {
        if (selectListener != null) {
            selectListener.onSelectResult(item);
        }
    }


}
