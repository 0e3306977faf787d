package com.lanreza.starhalo.ui.widget;

/**
 * The list-row click callback under the name the settings and language lists use; the same as
 * OnItemClickListener.
 */
public interface ItemClickListener extends OnItemClickListener {
}
