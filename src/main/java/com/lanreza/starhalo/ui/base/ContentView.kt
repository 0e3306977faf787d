/*
 * Screen contract that receives loaded data of type T or an error message.
 */
package com.lanreza.starhalo.ui.base

import com.ixnobex.library.base.view.ContextView

/**
 * 数据加载界面通用 View
 */
interface ContentView<T> : ContextView {

    fun setData(data: T)

    fun showError(msg: String)
}
