/*
 * Turns a Retrofit reply carrying a tag list into calls on a ContentView. Nothing happens once the
 * view reports itself destroyed. A transport failure shows an empty error message, and a missing,
 * unsuccessful or data-less reply shows the server's msg or an empty one. Only a successful reply
 * with data reaches setData.
 */
package com.lanreza.starhalo.ui.tag

import com.ixnobex.library.base.entity.BaseRequestEntity
import com.lanreza.starhalo.entity.TagInfoEntity
import com.lanreza.starhalo.ui.base.ContentView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TagListCallback : Callback<BaseRequestEntity<List<TagInfoEntity>>> {
    private var dataView: ContentView<List<TagInfoEntity?>>

    constructor(dataView: ContentView<List<TagInfoEntity?>>) {
        this.dataView = dataView
    }

    override fun onFailure(call: Call<BaseRequestEntity<List<TagInfoEntity>>>, t: Throwable) {
        if (dataView.isDestroyed2()) {
            return
        }

        // 请求失败
        dataView.showError("")

    }

    override fun onResponse(call: Call<BaseRequestEntity<List<TagInfoEntity>>>, response: Response<BaseRequestEntity<List<TagInfoEntity>>>) {
        if (dataView.isDestroyed2()) {
            return
        }

        // Checked before data is read, so the !! calls below cannot hit a null body.
        if (response.body() == null || !response.body()!!.isSuccess) {
            // 返回接口数据错误
            dataView.showError(response.body()?.msg ?: "")
            return
        }

        if (response.body()!!.data == null) {
            //  没有数据
            dataView.showError(response.body()?.msg ?: "")
            return
        }

        dataView.setData(response.body()!!.data)

    }
}
