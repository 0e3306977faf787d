/*
 * Shows one search-result card of matching users, sharing the tag card's layout: a
 * keyword-highlighted title above a vertical list driven by FollowerAdapter. Tapping the title
 * reports a "more" click for users with the host's referer, then posts a SearchJumpEvent.
 */
package com.lanreza.starhalo.ui.tag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.SearchCardUserListEntity;
import com.lanreza.starhalo.ui.tag.event.SearchJumpEvent;
import com.lanreza.starhalo.ui.user.FollowerAdapter;
import com.lanreza.starhalo.utils.WordUtil;

import org.greenrobot.eventbus.EventBus;

public class SearchUserCardHolder extends BaseViewHolder {
    private TagCardHost host;

    public static SearchUserCardHolder create(ViewGroup parent, TagCardHost host) {
        // Reuses the tag card layout, so the title, list and view1/view2 ids match
        // SearchTagCardHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_card_tag_list, parent, false);
        return new SearchUserCardHolder(view, host);
    }

    public SearchUserCardHolder(View itemView, TagCardHost host) {
        super(itemView);
        this.host = host;
        RecyclerView rv = getView(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
    }

    public void bind(SearchCardUserListEntity card, String keyword) {
        Context context = itemView.getContext();
        setText(R.id.tvCardTitle, WordUtil.highlightKeyword(context, R.color.red, card.getTitle(), keyword));
        RecyclerView rv = getView(R.id.recyclerView);
        // Created per bind with the current referer, then filled and given the keyword so rows can
        // highlight it, and set on the list only once configured.
        FollowerAdapter adapter = new FollowerAdapter(host.getStatKeyProvider().getReferer());
        adapter.setNewData(card.getList());
        adapter.setSearchKeyword(keyword);
        rv.setAdapter(adapter);
        // Reset on every bind so the click reports the keyword of the card now shown.
        getView(R.id.tvCardTitle).setOnClickListener(v -> onTitleClick(keyword, v));
    }

    private void onTitleClick(String keyword, View v) {
        host.getReporter().reportSearchResultMore(keyword, "user", host.getStatKeyProvider().getReferer());
        EventBus.getDefault().post(new SearchJumpEvent(4));
    }

    public void setCardState(boolean isGreen) {
        // view1 and view2 share the same condition: both shown when isGreen is true and both
        // hidden otherwise.
        int visibility1 = isGreen ? View.VISIBLE : View.GONE;
        getView(R.id.view1).setVisibility(visibility1);
        int visibility2 = !isGreen ? View.GONE : View.VISIBLE;
        getView(R.id.view2).setVisibility(visibility2);
    }
}
