package com.lanreza.starhalo.ui.me.city;

import com.google.gson.Gson;
import com.ixnobex.library.base.BaseContext;
import com.lanreza.starhalo.ui.me.city.entity.CityDataEntity;
import com.lanreza.starhalo.ui.me.city.entity.State;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the states and their cities from the asset "city_data.json" (a CityDataEntity). A missing or
 * unreadable asset gives an empty list.
 */
public class StateDataProvider {

    public List<State> loadStates() {
        try (Reader reader = new InputStreamReader(BaseContext.getAppContext().getAssets().open("city_data.json"),
                StandardCharsets.UTF_8)) {
            CityDataEntity entity = new Gson().fromJson(reader, CityDataEntity.class);
            if (entity != null && entity.getCity_data() != null) {
                return entity.getCity_data();
            }
        } catch (Exception e) {
            // no list: the picker shows its empty view
        }
        return new ArrayList<>();
    }
}
