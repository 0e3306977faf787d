/*
 * Wraps a list of Word entries under word_asso, with a plain getter and setter.
 */
package com.lanreza.starhalo.entity;

import java.util.List;

public class WordAssociation {
    private List<Word> word_asso;

    public List<Word> getWord_asso() {
        return word_asso;
    }

    public void setWord_asso(List<Word> word_asso) {
        this.word_asso = word_asso;
    }
}
