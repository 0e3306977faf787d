/*
 * Groups two empty interfaces that name the loading view and the typed list view under one
 * contract.
 */
package com.ixnobex.library.base.view;

public interface ViewContracts {

    interface ContentView extends LoadingView{

    }

    interface ListContentView<T> extends ListDataView<T>{

    }

}
