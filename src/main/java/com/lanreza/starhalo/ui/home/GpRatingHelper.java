package com.lanreza.starhalo.ui.home;

/**
 * The rate-us prompt under the name the rating dialogs and the me page use; see ClickStat.
 */
public class GpRatingHelper extends ClickStat {
}
