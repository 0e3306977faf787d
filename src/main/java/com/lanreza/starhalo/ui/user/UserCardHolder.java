/*
 * Feed row showing a titled, horizontally scrolling list of users through a UserCardAdapter, plus
 * a "see all" link. Each bind replaces the whole list, scrolls back to the first card and rewires
 * the link. The link opens a SuggestFragment in a container activity and logs a card-more click
 * with the host's referer.
 */
package com.lanreza.starhalo.ui.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.StatKeyProvider;

import java.util.List;

public class UserCardHolder extends BaseViewHolder {

    private StatKeyProvider host;
    private UserCardAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<UserEntity> users;

    /**
     * Inflates item_post_card_layout and passes it to the constructor, which sets up the
     * horizontal list once for each holder.
     */
    public static UserCardHolder create(ViewGroup parent, StatKeyProvider host) {
        return new UserCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_card_layout, parent, false), host);
    }

    private UserCardHolder(View view, StatKeyProvider host) {
        super(view);
        this.host = host;
        RecyclerView recyclerView = getView(com.ixnobex.login.R.id.recyclerView);
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        setupAdapter(recyclerView);
    }

    private void setupAdapter(RecyclerView recyclerView) {
        // The adapter gets the host's referer once, at creation. Each bind later sets its own
        // referer through setSearchPage.
        adapter = new UserCardAdapter(host.getStatReferer());
        recyclerView.setAdapter(adapter);
    }

    public void bind(List<UserEntity> users, String text, String referer) {
        this.users = users;
        updateList(this.users, referer);
        setText(R.id.tvCardTitle, text);
        // The listener is set on every bind so the title it passes on matches the current card.
        getView(R.id.see_all).setOnClickListener(view -> onSeeAllClick(text, view));
    }

    private void onSeeAllClick(String text, View view) {
        FragmentContainerActivity.start(getView(R.id.see_all).getContext(), SuggestFragment.newInstance(host.getStatReferer()), text);
        EventLogger.event("trend_rcm_card_more_click").put("referer", host.getStatReferer()).put("item_type", "user_card").put("item_name", text).report();
    }

    private void updateList(List<UserEntity> users, String referer) {
        adapter.setSearchPage(referer);
        // Clearing and notifying before addData empties the reused list first, so users from the
        // previous bind never mix with the new ones.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        adapter.addData(users);
        // Without this, a reused holder would keep the horizontal scroll offset of its previous
        // card.
        layoutManager.scrollToPosition(0);
    }
}
