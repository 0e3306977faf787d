/*
 * Binds language entries into tappable cards for a three-column grid. Each card's size is fixed
 * when its holder is created, from the parent's measured inner width and the spacing passed to
 * setSpacing. Binding sets the names and background and shrinks the card whose language matches
 * the selected locale. When enabled, it also shows that card's checkbox. Each card shows either
 * the local or the English name, depending on the "language_client" preference. Taps on a card go
 * to the listener set through setOnItemClickListener, along with the holder's current adapter
 * position.
 */
package com.lanreza.starhalo.ui.language;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.widget.OnItemClickListener;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<LanguageSelectActivity.LanguageItem> items;
    LayoutInflater inflater;
    /**
     * Only the language part of this locale is compared with each item. Setting it does not rebind
     * rows already shown, so it has to be set before the list is displayed or followed by a notify
     * call.
     */
    Locale selectedLocale;
    private OnItemClickListener clickListener;
    int spacing;
    /**
     * When false, the checkbox stays hidden on every row, selected or not.
     */
    boolean showCheckbox = false;

    public LanguageAdapter(Context context, List<LanguageSelectActivity.LanguageItem> items) {
        this(context, items, false);
    }

    public LanguageAdapter(Context context, List<LanguageSelectActivity.LanguageItem> items, boolean showCheckbox) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showCheckbox = showCheckbox;
    }

    public void setSelectedLocale(Locale locale) {
        this.selectedLocale = locale;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView localLanguageView;
        TextView englishLanguageView;
        TextView comingSoonView;
        View cardView;
        ImageView checkboxView;
        View grayView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            localLanguageView = itemView.findViewById(R.id.local_language);
            englishLanguageView = itemView.findViewById(R.id.english_language);
            comingSoonView = itemView.findViewById(R.id.coming_soon);
            cardView = itemView.findViewById(R.id.card_view);
            checkboxView =itemView.findViewById(R.id.checkbox);
            grayView = itemView.findViewById(R.id.gray_view);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.language_item, parent, false);
        // Three cards share the inner width minus two gaps. For example, a 1080 px parent with no
        // padding and spacing 18 gives (1080 - 36) / 3 = 348 px wide and (int) (348 * 0.705) = 245
        // px tall. This relies on the parent having been measured before holders are created.
        int width = (parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                - spacing * 2) / 3;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(width, (int) (width * 0.705)));
        final LanguageViewHolder holder = new LanguageViewHolder(itemView);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time, not captured at creation, because
                    // recycled holders are rebound to other positions.
                    clickListener.onItemClick(holder.getAdapterPosition(), v, holder);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LanguageViewHolder) {
            LanguageViewHolder viewHolder = (LanguageViewHolder)holder;
            LanguageSelectActivity.LanguageItem item = items.get(position);
            viewHolder.localLanguageView.setText(item.localName);
            viewHolder.englishLanguageView.setText(item.englishName);
            viewHolder.cardView.setBackgroundResource(item.backgroundRes);
            // Both branches set the scale because a recycled view keeps whatever scale an earlier
            // binding left on it.
            if (isSelected(item, selectedLocale)) {
                viewHolder.cardView.setScaleX(0.8f);
                viewHolder.cardView.setScaleY(0.8f);
            } else {
                viewHolder.cardView.setScaleX(1.0f);
                viewHolder.cardView.setScaleY(1.0f);
            }
            if (!showCheckbox) {
                viewHolder.checkboxView.setVisibility(View.GONE);
            } else if (isSelected(item, selectedLocale)) {
                viewHolder.checkboxView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkboxView.setVisibility(View.GONE);
            }

            // Read on every bind, so rows rebound after the preference changes pick up the new
            // label; an empty value shows the local name.
            String clientLan = SpUtils.getString("language_client");
            if (TextUtils.isEmpty(clientLan)) {
                viewHolder.englishLanguageView.setVisibility(View.GONE);
                viewHolder.localLanguageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.englishLanguageView.setVisibility(View.VISIBLE);
                viewHolder.localLanguageView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isSelected(LanguageSelectActivity.LanguageItem item, Locale locale) {
        // Matches on the language code only, so locales that differ only in country all count as
        // selected.
        return locale != null && locale.getLanguage() != null
                && FormatUtils.isEqual(locale.getLanguage(), item.locale.getLanguage());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }
}
