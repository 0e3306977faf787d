package com.lanreza.starhalo.entity;

/**
 * A trending search word (the search box hint); the same shape as a suggested Word.
 */
public class HotWord extends Word {
}
