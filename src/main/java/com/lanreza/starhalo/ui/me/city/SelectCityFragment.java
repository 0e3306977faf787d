/*
 * Lets the user pick a city. It loads the states and their cities with CityListLoader and shows
 * them through CityAdapter. As the user types, the list is narrowed to matching cities. Tapping a
 * city returns its name to the calling activity under the "city" extra with RESULT_OK, then
 * finishes that activity. The full list in cities is never changed. filterCities gives the adapter
 * new State copies, so clearing the query can hand the original list back.
 */
package com.lanreza.starhalo.ui.me.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.library.base.util.NumberUtil;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.me.city.entity.State;
import com.lanreza.starhalo.ui.widget.expanableRecyclerView.BaseExpandableRecyclerViewAdapter;
import com.lanreza.starhalo.ui.widget.expanableRecyclerView.ViewProducer;

import java.util.ArrayList;
import java.util.List;

public class SelectCityFragment extends BaseFragment implements View.OnClickListener {

    private EditText searchInput;
    private ImageView searchButton;
    private ImageView searchIcon;
    private TextView searchHint;

    /**
     * Stores the referer in the arguments; getReferer later supplies it to the search-click
     * analytics report.
     */
    public static SelectCityFragment newInstance(String referer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referer);
        SelectCityFragment fragment = new SelectCityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_city_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(com.facebook.ads.R.id.toolbar);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final CityListLoader loader = new CityListLoader();
        // Holds the full, unfiltered list that the filter reads from and that the empty-query
        // branch restores.
        this.cities = loader.loadStates();
        adapter = new CityAdapter(cities);
        adapter.setEmptyViewProducer(new ViewProducer() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
                return new DefaultEmptyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_empty, parent, false));
            }

            // Left empty because the inflated empty view shows fixed content and needs no data.
            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder) {
            }
        });
        recyclerView.setAdapter(adapter);

        // Each base callback casts the group to State and the child item to String, then calls the
        // typed method of the same name in this listener.
        adapter.setItemClickListener(new BaseExpandableRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onGroupClicked(BaseExpandableRecyclerViewAdapter.GroupItem state) {
                // Java picks the State overload because it is more specific, so this call goes to
                // the typed method and does not recurse.
                onGroupClicked((State) state);
            }

            @Override
            public boolean onGroupLongClicked(BaseExpandableRecyclerViewAdapter.GroupItem state) {
                return onGroupLongClicked((State) state);
            }

            @Override
            public void onChildClicked(BaseExpandableRecyclerViewAdapter.GroupItem parent, Object item) {
                onChildClicked((State) parent, (String) item);

            }

            @Override
            public boolean onInterceptGroupExpand(BaseExpandableRecyclerViewAdapter.GroupItem state, boolean isExpanded) {
                return onInterceptGroupExpand((State) state, isExpanded);
            }

            public boolean onGroupLongClicked(State state) {
                // Returning false means a long press on a group is not consumed.
                return false;
            }

            public void onGroupClicked(State state) {
            }

            // Only a child click ends the screen; group clicks do nothing.
            public void onChildClicked(State state, String cityName) {
                Intent intent = new Intent();
                intent.putExtra("city", cityName);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            public boolean onInterceptGroupExpand(State state, boolean isExpanded) {
                return false;
            }
        });

        searchInput = (EditText) view.findViewById(R.id.edit_text);
        searchButton = (ImageView) view.findViewById(R.id.search);
        searchButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field instead of the Editable argument; both hold the same text at
                // this point.
                String text = searchInput.getText().toString();
                // For each non-empty edit, shows the delete button, hides the hint and filters
                // again.
                if (!NumberUtil.isEmpty(text)) {
                    deleteButton.setVisibility(View.VISIBLE);
                    searchHint.setVisibility(View.GONE);
                    filterCities(text);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    searchHint.setVisibility(View.VISIBLE);
                    // An empty query restores the full list with an empty highlight. deleteButton
                    // and searchHint are assigned later in initViews; this works because the
                    // watcher only fires after the user edits.
                    adapter.setStates(cities);
                    adapter.setSearchText("");
                    adapter.refresh();
                }
            }
        });

        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reporting only on ACTION_DOWN sends one event per touch gesture, not one per
                // move.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.reportSearchClick(getReferer());
                }
                // Returning false lets the EditText still handle the touch for focus and the
                // cursor.
                return false;
            }
        });

        deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, whose empty branch restores the full
                // list.
                searchInput.setText("");
            }
        });

        searchIcon = (ImageView) view.findViewById(R.id.search_img);
        searchHint = (TextView) view.findViewById(R.id.search_hint);
        searchHint.setText(getString(R.string.search_city_hint));

        // Hidden at start because the field starts empty.
        deleteButton.setVisibility(View.GONE);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchInput.getText().toString();
                    // Runs even for an empty query. Every city contains "", so each state with a
                    // non-null city list is copied in full.
                    filterCities(text);
                }
                // Returning false leaves the IME action to its default handling.
                return false;
            }
        });
    }

    /**
     * Package-private so the anonymous listeners in initViews can read and assign them.
     */
    CityAdapter adapter;
    List<State> cities;
    View deleteButton;

    /**
     * Case-insensitive substring match. For the query "ON" and a state with ["Boston", "Austin"],
     * the lowered "on" is found in "boston" and not in "austin", so a copy of that state is kept
     * with only ["Boston"]. Copies keep the original order of states and cities, and states with
     * no match are dropped.
     */
    private void filterCities(String text) {
        List<State> newCities = new ArrayList<>();
        // With no loaded list, the adapter is left unchanged.
        if (cities != null) {
            for (State state : cities) {
                State newState = null;
                List<String> stateCities = state.getCities();
                if (stateCities != null) {
                    for (String city : stateCities) {
                        if (city.toLowerCase().contains(text.toLowerCase())) {
                            // The copy is created only at the first match, so states with no match
                            // never produce a State.
                            if (newState == null) {
                                newState = new State();
                                // Only the state name and the matching cities are copied into the
                                // new State.
                                newState.setState_name(state.getState_name());
                                // This local variable hides the field named cities; it is the new
                                // list for this copy only.
                                List<String> cities = new ArrayList<>();
                                newState.setCities(cities);
                            }
                            newState.getCities().add(city);
                        }
                    }
                }
                if (newState != null) {
                    newCities.add(newState);
                }
            }
            adapter.setStates(newCities);
            adapter.setSearchText(text);
            // The filtered path redraws through populateItems, while the empty-query path uses
            // refresh.
            adapter.populateItems();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search button has no action of its own; filtering happens through the text
            // watcher and the IME search action.
            case R.id.search:
                break;
        }
    }

    @Override
    public String getPageTag() {
        // The fixed tag "select_city" identifies this page.
        return "select_city";
    }
}
