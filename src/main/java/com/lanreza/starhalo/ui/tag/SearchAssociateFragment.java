/*
 * Shows search suggestions while the user types. Each performSearch call first lists stored
 * history entries that contain the typed text, then asks the server for associated words and
 * appends those not already shown, reporting an analytics event when a response arrives. The
 * fragment and SearchSuggestAdapter share one suggestions list, so the adapter's clear and add
 * calls change this fragment's field directly. Tapping a row passes its word to the host activity,
 * which must implement OnTagNavigateListener. performSearch does nothing until onViewCreated has
 * built the adapter.
 */
package com.lanreza.starhalo.ui.tag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.api.WordAssociationRequest;
import com.lanreza.starhalo.entity.Word;
import com.lanreza.starhalo.entity.WordAssociation;

import java.util.ArrayList;
import java.util.List;

public class SearchAssociateFragment extends PageTrackFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SearchSuggestAdapter adapter;
    /**
     * Rows in display order: history matches first, then server words. The adapter is given this
     * same list object, not a copy.
     */
    ArrayList<SearchSuggestAdapter.SuggestItem> suggestions = new ArrayList<>();

    /**
     * Word of the most recent non-empty search. The callback compares against it, so only the
     * latest request updates the list.
     */
    String keyword = "";

    List<String> historyWords;

    public SearchAssociateFragment() {
    }

    public static SearchAssociateFragment newInstance(String referer) {

        Bundle args = new Bundle();
        SearchAssociateFragment fragment = new SearchAssociateFragment();
        // The referer is stored in the arguments bundle before it is attached, so it is available
        // after the fragment is recreated.
        setPrePageReferer(args, referer);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_associate, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(com.ixnobex.login.R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The listener reads the word from the shared list at the tapped position.
        adapter = new SearchSuggestAdapter(getContext(), suggestions, new SearchSuggestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The size check guards against a tap that arrives after the list was cleared or
                // shortened by a newer search.
                if (getActivity() != null && suggestions.size() > position) {
                    ((OnTagNavigateListener)getActivity()).onTagNavigate(suggestions.get(position).word, "page", "result", getReferer());
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "ser";
    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    /**
     * Empty input only clears the rows. Any other input rebuilds them from history right away and
     * then adds server words asynchronously.
     */
    public void performSearch(final String word) {
        if (adapter == null) {
            return;
        }

        // This path leaves keyword unchanged and sends no request.
        if (TextUtils.isEmpty(word)) {
            adapter.clearItems();
            return;
        }

        // The list is emptied first so rows from the previous keyword do not mix with the new
        // ones.
        suggestions.clear();
        adapter.notifyDataSetChanged();
        keyword = word;

        // Matching is by substring. For example, typing "ca" with history ["cat", "dog", "scar"]
        // yields the history rows "cat" and "scar".
        historyWords = SearchHistoryHelper.getHistory();
        final ArrayList<SearchSuggestAdapter.SuggestItem> histories = new ArrayList<>();
        for (String history : historyWords) {
            if (history.contains(keyword)) {
                SearchSuggestAdapter.SuggestItem item = new SearchSuggestAdapter.SuggestItem();
                item.word = history;
                item.type = "history";
                histories.add(item);
            }
        }
        if (histories.size() > 0) {
            // The list was just cleared, so inserting at index 0 places the history rows at the
            // top.
            suggestions.addAll(0, histories);
            adapter.notifyDataSetChanged();
        }

        // Captured before the request so wait_time covers the full network round trip.
        final long waitStartTime = System.currentTimeMillis();
        WordAssociationRequest.create(1, 20, word, new NetworkRequest2.ResponseCallback<BaseRequestEntity<WordAssociation>>() {
            @Override
            public void onSuccess(BaseRequestEntity<WordAssociation> response, Object tag, boolean fromCache) {
                Logger.logDebug("SearchAssociateFragment", "search failed : " + response.toString());
                // ignore responses for a keyword that is no longer the current one
                if (response.isSuccess() && word.equals(keyword)) {
                    // Sets the text the adapter highlights in every row, including the history
                    // rows already shown.
                    adapter.setKeyword(word);
                    WordAssociation wordAssociation = response.getData();
                    ArrayList<SearchSuggestAdapter.SuggestItem> serverSuggestions = new ArrayList<>();
                    // A null or empty word list still reaches addItems and the report, with
                    // total_num "0".
                    if (wordAssociation.getWord_asso() != null && wordAssociation.getWord_asso().size() > 0) {
                        for (Word word : wordAssociation.getWord_asso()) {
                            // Skips server words already shown as history. For example, history
                            // "cat" with server words "cat" and "catalog" adds only "catalog".
                            if (!containsWord(word, histories)) {
                                SearchSuggestAdapter.SuggestItem item = new SearchSuggestAdapter.SuggestItem();
                                item.word = word.getWord();
                                item.type = "server";
                                serverSuggestions.add(item);
                            }
                        }
                    }
                    adapter.addItems(serverSuggestions);
                    StatisticsReporter.getHost("search_input_result_show")
                            .put("referer", getReferer())
                            .put("total_num", String.valueOf(serverSuggestions.size()))
                            .put("ser_word", keyword)
                            .put("wait_time", String.valueOf(System.currentTimeMillis() - waitStartTime))
                            .put("atag", response.getAbtag())
                            .report();
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                // On failure the history rows stay as they are and no analytics event is sent.
                Logger.logError("SearchAssociateFragment", "search failed : " + e.getMessage());
            }
        }).execute();
    }

    /**
     * Compares for exact string equality with the server word, unlike the substring match used for
     * history.
     */
    public boolean containsWord(Word word, ArrayList<SearchSuggestAdapter.SuggestItem> suggestItems) {
        for (SearchSuggestAdapter.SuggestItem item : suggestItems) {
            if (item.word.equals(word.getWord())) {
                return true;
            }
        }
        return false;
    }
}
