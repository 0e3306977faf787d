/*
 * Shows one search-result card of matching tags: a keyword-highlighted title over a vertical
 * nested list whose rows are SearchTagHolder instances in detail-opening mode. Tapping the title
 * reports a "more" click for tags with the host's referer, then posts a SearchJumpEvent.
 */
package com.lanreza.starhalo.ui.tag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.SearchCardTagListEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.ui.tag.event.SearchJumpEvent;
import com.lanreza.starhalo.utils.WordUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchTagCardHolder extends BaseViewHolder {
    private TagCardHost host;

    public static SearchTagCardHolder create(ViewGroup parent, TagCardHost host) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_card_tag_list, parent, false);
        return new SearchTagCardHolder(view, host);
    }

    public SearchTagCardHolder(View itemView, TagCardHost host) {
        super(itemView);
        this.host = host;
        RecyclerView rv = getView(R.id.recyclerView);
        // The layout manager is set once here because the holder is recycled; bind only swaps the
        // adapter.
        rv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
    }

    public void bind(SearchCardTagListEntity card, String keyword) {
        Context context = itemView.getContext();
        setText(R.id.tvCardTitle, WordUtil.highlightKeyword(context, R.color.red, card.getTitle(), keyword));
        RecyclerView rv = getView(R.id.recyclerView);
        // A new adapter is built on every bind, so a recycled card never keeps the previous card's
        // tags.
        rv.setAdapter(new TagAdapter(card.getList(), keyword));
        // Reattached on each bind so the lambda captures the keyword of the card now shown.
        getView(R.id.tvCardTitle).setOnClickListener(v -> onTitleClick(keyword, v));
    }

    private void onTitleClick(String keyword, View v) {
        host.getReporter().reportSearchResultMore(keyword, "tag", host.getStatKeyProvider().getReferer());
        // Posts 3; the user card posts 4 for the same kind of jump.
        EventBus.getDefault().post(new SearchJumpEvent(3));
    }

    public void setCardState(boolean isGreen) {
        // Both views use the same condition: isGreen true shows view1 and view2, false hides both.
        int visibility1 = isGreen ? View.VISIBLE : View.GONE;
        getView(R.id.view1).setVisibility(visibility1);
        int visibility2 = !isGreen ? View.GONE : View.VISIBLE;
        getView(R.id.view2).setVisibility(visibility2);
    }

    public class TagAdapter extends BaseQuickAdapter<TagChildEntity, SearchTagHolder> {

        private String keyword;

        public TagAdapter(List<TagChildEntity> data, String keyword) {
            super(data);
            this.keyword = keyword;
        }

        @Override
        protected SearchTagHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Passing true makes each tag row open the topic home page on click instead of posting
            // a TagEvent.
            return SearchTagHolder.create(parent, host, true);
        }

        @Override
        protected void convert(SearchTagHolder holder, TagChildEntity item) {
            // The search keyword is handed in as the row's source, so it is what SearchTagHolder
            // reports as the result-click source.
            holder.bind(item, keyword);
        }
    }
}
