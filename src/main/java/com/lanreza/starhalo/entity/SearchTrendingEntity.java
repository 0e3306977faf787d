package com.lanreza.starhalo.entity;

import java.util.List;

/**
 * A category of trending topics ("all" for the top list).
 */
public class SearchTrendingEntity {
    private String name;
    private List<TagChildEntity> trending;

    public String getName() {
        return name;
    }

    public List<TagChildEntity> getTrending() {
        return trending;
    }
}
