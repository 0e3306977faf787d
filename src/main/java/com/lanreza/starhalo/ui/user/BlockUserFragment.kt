/*
 * Shows a paged list of BlockUserEntity rows and drops a row when its uid is posted on the
 * "UpdateBlockListEvent" bus. initData builds the BlockListPresenter, which createPresenter
 * returns and createAdapter hands to BlockListAdapter. Because presenter is lateinit, initData
 * must run before either of those two calls, or the first access throws. The toolbar is set up
 * once the view exists.
 */
package com.lanreza.starhalo.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ui.BaseListFragment
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.library.base.util.FormatUtils
import com.ixnobex.library.base.view.ListDataView
import com.ixnobex.library.base.view.LoadingView
import com.ixnobex.library.base.widget.CommonEmptyView
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.BlockUserEntity

class BlockUserFragment : BaseListFragment<BlockUserEntity>(), ListDataView<BlockUserEntity> {

    private lateinit var adapter: BlockListAdapter
    private lateinit var presenter: BlockListPresenter

    /**
     * Builds the fragment with the previous page's referer stored in its arguments through
     * BaseListFragment.setPrePageReferer.
     */
    companion object Factory {

        @JvmStatic
        fun newInstance(referer: String?): BlockUserFragment {
            val bundle = Bundle()
            BaseListFragment.setPrePageReferer(bundle,referer)
            val blockUserFragment = BlockUserFragment()
            blockUserFragment.arguments=bundle
            return blockUserFragment
        }
    }

    override fun createPresenter(): LoadingView {
        return presenter
    }

    override fun getEmptyView(): View {
        // Uses an empty string as the empty-state text when the fragment has no context yet.
        return CommonEmptyView(activity,R.drawable.base_img_empty,context?.getString(R.string.empty)?:"")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    private fun setupToolbar() {
        // The host activity must be an AppCompatActivity or the cast throws, and requireView only
        // works because this runs from onViewCreated.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.title_bar))
    }

    override fun createAdapter(): BaseQuickAdapter<BlockUserEntity, BaseViewHolder> {
        // Reads presenter, so it depends on initData having already assigned it.
        adapter = BlockListAdapter(referer,presenter)
        adapter.emptyView=getEmptyView()
        return adapter
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.block_fragment, container, false)
    }

    override fun initData(bundle: Bundle?) {
        presenter= BlockListPresenter(this)

        // The observer is tied to this fragment's lifecycle. It removes only the first row whose
        // uid matches the posted string, and the break stops the loop before the shifted indices
        // are read again. For example, with uids [a, b, c] and event "b", index 1 is removed.
        LiveEventBus.get().with("UpdateBlockListEvent", String::class.java).observe(this, Observer {
            for (index in 0 until adapter.data.size) {
                if (FormatUtils.isEqual(adapter.data[index]!!.getUid(), it)) {
                    adapter.remove(index)
                    break
                }
            }

        })

    }


}
