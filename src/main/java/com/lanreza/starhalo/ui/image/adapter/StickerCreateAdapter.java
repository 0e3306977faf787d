/*
 * Shows a fixed set of sticker shapes, each one the same image URL masked by a different shape
 * drawable, with exactly one selected at a time. The constructor adds 15 items and reports the
 * initial selection, index 0, to the listener at once. A click reads the row position stored as
 * the item view's tag, makes it the selected index, rebinds every row to move the highlight and
 * reports the chosen item. Holders are added to and removed from attachedHolders as they attach to
 * and detach from the window.
 */
package com.lanreza.starhalo.ui.image.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.image.widget.ShapeImageView;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerCreateAdapter extends BaseQuickAdapter<StickerCreateAdapter.StickerItem, BaseViewHolder> implements View.OnClickListener {

    private String imageUrl;
    private OnSelectListener selectListener;
    /**
     * Index into the item list, so it is valid only in the range 0 to 14; 0 matches the item
     * reported from the constructor.
     */
    private int selectedIndex = 0;
    private List<BaseViewHolder> attachedHolders = new ArrayList<>();

    /**
     * The items must be added before the listener is called, so that getItem(0) returns the square
     * shape instead of failing on an empty list.
     */
    public StickerCreateAdapter(String imageUrl, OnSelectListener selectListener) {
        super(R.layout.item_sticker_create);
        addData(new StickerItem("square", R.drawable.ic_stickers_01));
        addData(new StickerItem("circle", R.drawable.ic_stickers_02));
        addData(new StickerItem("heart", R.drawable.ic_stickers_03));
        addData(new StickerItem("pentagram", R.drawable.ic_stickers_04));
        addData(new StickerItem("bubble", R.drawable.ic_stickers_05));
        addData(new StickerItem("rounded square", R.drawable.ic_stickers_06));
        addData(new StickerItem("pentagon", R.drawable.ic_stickers_07));
        addData(new StickerItem("wavy", R.drawable.ic_stickers_08));
        addData(new StickerItem("graffiti", R.drawable.ic_stickers_09));
        addData(new StickerItem("diamond", R.drawable.ic_stickers_10));
        addData(new StickerItem("octagon", R.drawable.ic_stickers_11));
        addData(new StickerItem("trapezoid", R.drawable.ic_stickers_12));
        addData(new StickerItem("four-leaf clover", R.drawable.ic_stickers_13));
        addData(new StickerItem("flower", R.drawable.ic_stickers_14));
        addData(new StickerItem("brush", R.drawable.ic_stickers_15));

        this.imageUrl = imageUrl;
        this.selectListener = selectListener;
        if (this.selectListener != null) {
            this.selectListener.onSelect(getItem(selectedIndex));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, StickerItem item) {
        bindSticker(holder, item);
    }

    /**
     * The shape resource sets the mask for the shared image, and the layout position is stored as
     * a tag so onClick can tell which row was tapped.
     */
    protected void bindSticker(BaseViewHolder holder, StickerItem item) {
        ShapeImageView imageView = holder.getView(R.id.imageView);
        imageView.setShapeRes(item.shapeRes);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(mContext, imageView, imageUrl, AppUtils.getLightThumbBgColor(holder.getLayoutPosition()));
        holder.itemView.setTag(holder.getLayoutPosition());
        holder.itemView.setOnClickListener(this);
        // Only the row whose position equals selectedIndex is marked as selected.
        imageView.setSelected(holder.getLayoutPosition() == selectedIndex);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachedHolders.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        attachedHolders.remove(holder);
    }

    /**
     * The tag holds a boxed Integer set in bindSticker. notifyDataSetChanged rebinds every row, so
     * the old highlight clears and the new one shows before the listener hears of the change.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            selectedIndex = (int) view.getTag();
            notifyDataSetChanged();

            if (selectListener != null) {
                selectListener.onSelect(getItem(selectedIndex));
            }
        }
    }

    public interface OnSelectListener {
        void onSelect(StickerItem item);
    }

    /**
     * One shape choice: a readable label and the drawable resource that masks the image.
     */
    public static class StickerItem {

        public String label;

        public int shapeRes;

        public StickerItem(String label, int shapeRes) {
            this.label = label;
            this.shapeRes = shapeRes;
        }
    }
}
