/*
 * Shows the user's block list in a RecyclerView and reports failed block operations with a toast.
 * On view creation the presenter is built first, then the adapter that receives it, then the
 * toolbar and list are wired and the presenter is started. Two LiveData observers tied to this
 * fragment feed the adapter and the failure toast, and load() is called only after both are
 * registered. The presenter is stopped in onDestroyView, matching the start in initView.
 */
package com.ixnobex.feature.ui

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnobex.feature.base.publish.ui.BaseFragment
import com.ixnobex.feature.privatemessage.BlockListPresenter
import com.ixnobex.feature.privatemessage.BlockListPresenterImpl
import com.ixnobex.feature.privatemessage.R
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.library.base.widget.CommonEmptyView

class BlockListFragment : BaseFragment(), PrivateMessageContract.BlockListView {
	override fun asFragment(): Fragment {
		return this
	}

	/**
	 * Both are lateinit and are assigned in initAdapter during onViewCreated, so touching them
	 * earlier throws UninitializedPropertyAccessException.
	 */
	private lateinit var blockListPresenter: BlockListPresenter
	private lateinit var blockListAdapter: BlockListAdapter

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.block_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initAdapter(savedInstanceState)
		initView()
	}

	/**
	 * The adapter is constructed with the presenter, so the presenter must already exist here; the
	 * bundle argument is not read.
	 */
	fun initAdapter(bundle: Bundle?) {
		// presenter first
		initPresenter()
		blockListAdapter = BlockListAdapter(curPageReferer, blockListPresenter)
		// BaseQuickAdapter shows this view in place of rows while its data list is empty.
		blockListAdapter.setEmptyView(createEmptyView())
	}

	fun getQuickAdapter(): BaseQuickAdapter<UserInfo, BaseViewHolder> {
		return blockListAdapter
	}

	private fun initPresenter(): BlockListPresenter {
		blockListPresenter = BlockListPresenterImpl()
		return blockListPresenter
	}

	private fun initView() {
		setHasOptionsMenu(true)

		(activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.title_bar))

		val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

		recyclerView.adapter = getQuickAdapter()
		recyclerView.layoutManager = LinearLayoutManager(activity)
		// The presenter is started before its LiveData is observed and before load() is requested.
		blockListPresenter.start()

		// apply returns the presenter itself, so load() runs on it after both observers are
		// attached and its first results reach them.
		blockListPresenter.apply {
			getBlockList().observe(this@BlockListFragment, dataObserver)
			operationResult.observe(this@BlockListFragment, resultObserver)
		}.load()

	}

	/**
	 * A null emission is ignored, so the adapter keeps its previous rows instead of being cleared.
	 */
	private val dataObserver = object : Observer<List<UserInfo>> {
		override fun onChanged(userList: List<UserInfo>?) {
			if (userList != null) {
				blockListAdapter.setNewData(userList)
			}
		}
	}

	/**
	 * Only an explicit false shows the toast; true and null stay silent, and nothing is shown once
	 * the fragment has no context.
	 */
	private val resultObserver = object : Observer<Boolean> {
		override fun onChanged(result: Boolean?) {
			val context = context
			if (context == null) return
			if (result == false) {
				ToastUtils.showToast(context, R.string.block_operation_fail)
			}
		}
	}

	fun createEmptyView(): View {
		// If the fragment has no context, the label falls back to an empty string.
		return CommonEmptyView(activity, R.drawable.base_img_empty, context?.getString(R.string.empty) ?: "")
	}


	override fun onDestroyView() {
		super.onDestroyView()
		blockListPresenter.stop()
	}
}
