/*
 * A plain bean holding one word, read and set directly.
 */
package com.lanreza.starhalo.entity;

/**
 * One suggested search word.
 */
public class Word {
    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
