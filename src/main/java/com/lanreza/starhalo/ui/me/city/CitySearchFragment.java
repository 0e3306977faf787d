/*
 * Shows states with their cities, lets the user narrow the list by typing, and returns the picked
 * city to the host activity. initViews loads the full list once into states, gives it to
 * StateCityAdapter and wires the listeners. The text watcher either calls filterCities, which
 * builds new State copies holding only the matching cities, or puts the full list back. Both paths
 * call setStates, setKeyword and refreshAll on the adapter in that order, so the rows and the
 * highlighted keyword agree. Selecting a city puts it in the "city" extra with RESULT_OK and
 * finishes the activity.
 */
package com.lanreza.starhalo.ui.me.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.me.city.entity.State;
import com.lanreza.starhalo.ui.widget.expanableRecyclerView.ViewProducer;
import com.lanreza.starhalo.ui.widget.adapter.ExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are set in initViews; states always holds the unfiltered list, because filtered results
 * go only to the adapter, so clearing the search can restore it.
 */
public class CitySearchFragment extends PageTrackFragment implements View.OnClickListener {
    private EditText searchEdit;
    private ImageView searchIcon;
    StateCityAdapter cityAdapter;
    View deleteButton;
    List<State> states;
    private ImageView searchImage;
    private TextView hintView;

    /**
     * Stores the referer of the page that opened this one in the arguments before they are
     * attached to the new fragment.
     */
    public static CitySearchFragment newInstance(String prePageReferer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, prePageReferer);
        CitySearchFragment fragment = new CitySearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_city_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The text watcher reads deleteButton and hintView, which are looked up later in this method,
     * so it relies on no text change arriving before this method returns.
     */
    private void initViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The cast assumes the host is an AppCompatActivity; the layout's toolbar becomes its
        // action bar.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        StateDataProvider stateDataProvider = new StateDataProvider();
        // The loaded list is kept in states and handed to the adapter as the same object, so the
        // first display is the unfiltered list.
        states = stateDataProvider.loadStates();
        cityAdapter = new StateCityAdapter(states);
        // Supplies the adapter's empty-state row inflated from view_empty; bindViewHolder has
        // nothing to fill in because the view is static.
        cityAdapter.setEmptyProvider(new ViewProducer() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty, parent, false);
                return new ViewProducer.DefaultEmptyViewHolder(emptyView);
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder) {

            }
        });
        recyclerView.setAdapter(cityAdapter);
        // The adapter's generic items are cast back to State and String, matching the type
        // arguments of StateCityAdapter; only city selection has an effect, while group click does
        // nothing and toggle and long click return false.
        cityAdapter.setItemListener(new ExpandableAdapter.ItemListener() {
            @Override
            public void onItemClick(ExpandableAdapter.ChildItem entity) {
                onGroupClick((State) entity);
            }

            @Override
            public void onItemSelected(ExpandableAdapter.ChildItem parentData, Object childData) {
                onCitySelected((State) parentData, (String) childData);
            }

            @Override
            public boolean onItemToggle(ExpandableAdapter.ChildItem parent, boolean expand) {
                return onStateToggle((State) parent, expand);
            }

            @Override
            public boolean onItemLongClick(ExpandableAdapter.ChildItem item) {
                return onStateLongClick((State) item);
            }

            public void onGroupClick(State state) {

            }

            // Only the city name goes back, in the "city" extra; the parent state is not returned,
            // and the host activity is closed right away.
            public void onCitySelected(State parent, String item) {
                Intent intent = new Intent();
                intent.putExtra("city", item);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            public boolean onStateToggle(State parent, boolean expand) {
                return false;
            }

            public boolean onStateLongClick(State item) {
                return false;
            }
        });

        this.searchEdit = view.findViewById(R.id.edit_text);
        this.searchIcon = view.findViewById(R.id.search);
        this.searchIcon.setOnClickListener(this);
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            // A non-empty query shows the delete button, hides the hint and filters; an empty one
            // restores the full list with an empty keyword. For example, typing "sa" then deleting
            // both letters ends in the else branch with every state shown again.
            public void afterTextChanged(Editable s) {
                String searchString = searchEdit.getText().toString();
                if (!FormatUtils.isEmpty(searchString)) {
                    deleteButton.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);
                    filterCities(searchString);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    hintView.setVisibility(View.VISIBLE);
                    // Same order as in filterCities: the list first, then the keyword, then
                    // refreshAll rebuilds the rows from them.
                    cityAdapter.setStates(states);
                    cityAdapter.setKeyword("");
                    cityAdapter.refreshAll();
                }
                return;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Logs a search-field click on each ACTION_DOWN; returning false leaves the event
        // unconsumed, so the EditText still handles focus and the cursor itself.
        this.searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    FeedReporter reporter = new FeedReporter();
                    reporter.reportSearchCityClick(getReferer());
                }
                return false;
            }
        });
        // Clearing the text triggers afterTextChanged, whose empty branch restores the list, hides
        // this button and shows the hint, so this handler needs no more than setText.
        deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        searchImage = view.findViewById(R.id.search_img);
        hintView = view.findViewById(R.id.search_hint);
        hintView.setText(getString(R.string.search_city_hint));
        // Hidden at start because the field starts empty; afterwards only the text watcher toggles
        // it.
        deleteButton.setVisibility(View.GONE);

        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filters again only for the search action, even though typing has already
                // filtered.
                // Returning false lets the default editor handling run as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchString = searchEdit.getText().toString();
                    filterCities(searchString);
                }
                return false;
            }
        });
    }

    /**
     * Matches each city name against the query as a case-insensitive substring and keeps the
     * original order. Example: query "san" on a state with ["San Diego", "Fresno", "Santa Ana"]
     * gives a copy with ["San Diego", "Santa Ana"], and a state with no match is left out. The
     * source State objects are not changed, and if states is null the adapter is left as it was.
     */
    private void filterCities(String searchString) {
        List<State> filteredStates = new ArrayList<>();
        if (states!=null){
            for (State state : states) {
                State filterState = null;
                List<String> cities = state.getCities();
                if (cities!=null){
                    for (String city : cities) {
                        if (city.toLowerCase().contains(searchString.toLowerCase())){
                            // The copy is made on the first match only, so a state with no
                            // matching city never reaches the result.
                            if (filterState==null){
                                filterState = new State();
                                filterState.setState_name(state.getState_name());
                                filterState.setCities(new ArrayList<>());
                            }
                            filterState.getCities().add(city);
                        }
                    }
                }
                if (filterState!=null){
                    filteredStates.add(filterState);
                }
            }
            // If nothing matched, the adapter gets an empty list, and the keyword is still set.
            cityAdapter.setStates(filteredStates);
            cityAdapter.setKeyword(searchString);
            cityAdapter.refreshAll();
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.search) {
            return;
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "select_city";
    }
}
