/*
 * Shows menu entries as list rows with an icon and title. A row whose title matches the
 * change-language label also shows the current language mode. Because holders are recycled, every
 * bind first resets visibility and any running animation. It then starts a looping pulse on the
 * icon and its background only for the row at position 2. The running animator set is kept in each
 * view's tag, so the next bind of that view can find and cancel it.
 */
package com.lanreza.starhalo.ui.me;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.widget.ItemClickListener;
import com.lanreza.starhalo.utils.PrefsUtils;

import java.util.List;

public class MeSetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    List<MeFragment.MenuItem> items;
    private ItemClickListener itemClickListener;

    public MeSetListAdapter(Context context, List<MeFragment.MenuItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.set_list_item, parent, false);
        final ItemViewHolder mViewHolder = new ItemViewHolder(rootView);
        // Clicks are taken on the content layout. The position is read at click time, and clicks
        // are ignored when no listener is set.
        mViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(mViewHolder.getAdapterPosition(), v, mViewHolder);
            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final MeFragment.MenuItem item = items.get(position);
            viewHolder.icon.setImageResource(item.iconRes);
            viewHolder.title.setText(item.title);
            // The row is matched by comparing its title with the localized change-language label.
            // Any other row hides the right text and the extra margin.
            if (context.getString(R.string.change_language_mode).equals(item.title)) {
                viewHolder.rightText.setVisibility(View.VISIBLE);
                // An empty or absent "language_client" preference shows the default-mode label.
                // Any stored value shows the English-mode label.
                if (TextUtils.isEmpty(PrefsUtils.getString("language_client"))) {
                    viewHolder.rightText.setText(context.getString(R.string.default_mode));
                } else {
                    viewHolder.rightText.setText(context.getString(R.string.english_mode));
                }
                viewHolder.margin.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightText.setVisibility(View.GONE);
                viewHolder.margin.setVisibility(View.GONE);
            }
            // Every bind resets the row before the position check. Otherwise a recycled holder
            // that last showed position 2 would keep its visible background and pulsing scale.
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.icon.clearAnimation();
            viewHolder.background.clearAnimation();
            cancelScaleAnimation(viewHolder.icon);
            cancelScaleAnimation(viewHolder.background);
            viewHolder.background.setVisibility(View.GONE);
            // Only position 2 pulses, which with MeFragment's list is the invite-friends entry.
            // The icon and its background use slightly different keyframe sequences over the same
            // 2000 ms cycle.
            if (position == 2) {
                viewHolder.background.setVisibility(View.VISIBLE);
                startScaleAnimation(viewHolder.icon, 2000, new float[]{0.8f, 1.3f, 0.8f, 1.3f, 0.8f});
                startScaleAnimation(viewHolder.background, 2000, new float[]{0.8f, 1.3f, 0.8f, 1.3f, 1f, 0.8F});
            }
        }
    }

    /**
     * Scales X and Y through the same keyframes and repeats forever from the start. The set is
     * stored in the view's tag before it starts, which is how cancelScaleAnimation later finds it.
     */
    private void startScaleAnimation(View paramView, int paramInt, float... paramVarArgs) {
        ObjectAnimator localObjectAnimator1 = ObjectAnimator.ofFloat(paramView, "scaleX", paramVarArgs);
        ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofFloat(paramView, "scaleY", paramVarArgs);
        AnimatorSet localAnimatorSet = new AnimatorSet();
        localAnimatorSet.play(localObjectAnimator1).with(localObjectAnimator2);
        // The duration is set on the set, which applies it to both child animators, so one full
        // keyframe pass takes paramInt milliseconds.
        localAnimatorSet.setDuration(paramInt);
        localObjectAnimator1.setRepeatMode(ValueAnimator.RESTART);
        localObjectAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        localObjectAnimator2.setRepeatMode(ValueAnimator.RESTART);
        localObjectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        paramView.setTag(localAnimatorSet);
        localAnimatorSet.start();
    }

    /**
     * Cancels only when the tag holds an AnimatorSet, so a view that was never animated is just
     * reset. Cancelling leaves the view at whatever scale it had reached, so the scale is forced
     * back to 1 afterwards.
     */
    private void cancelScaleAnimation(View paramView) {
        Object tag = paramView.getTag();
        if (tag instanceof AnimatorSet) {
            ((AnimatorSet) tag).cancel();
            // Clearing the tag keeps a later cancel from acting on a set that has already stopped.
            paramView.setTag(null);
        }
        paramView.setScaleX(1f);
        paramView.setScaleY(1f);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView background;
        TextView title;
        TextView rightText;
        View contentLayout;
        View line;
        View margin;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            background = itemView.findViewById(R.id.background);
            title = itemView.findViewById(R.id.textView);
            rightText = itemView.findViewById(R.id.textView_right);
            contentLayout = itemView.findViewById(R.id.content_layout);
            line = itemView.findViewById(R.id.line);
            margin = itemView.findViewById(R.id.margin);
        }
    }
}
