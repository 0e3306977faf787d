/*
 * Shows a bottom sheet of actions for one content entity: a horizontal share row, a horizontal
 * operations row and a cancel button. Each row is a list of MenuItem2 entries whose titles, icons
 * and handlers depend on the entity and on whether the current user wrote it; MoreAdapter displays
 * a list and routes each click back to the matching entry's handler. Most handlers dismiss the
 * sheet and call the MoreDialogListener given at creation, while copy link and report act inside
 * the dialog. A background database lookup can switch the favorite icon after the sheet is shown.
 */
package com.lanreza.starhalo.ui.dialog.more;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.comment.view.ItemSpacingDecoration;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.db.AppDatabase;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.IResourceItem;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.ui.widget.OnItemClickListener;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MoreDialog extends DialogFragment implements View.OnClickListener {
    private RecyclerView shareList;
    private RecyclerView operateList;
    private TextView cancelButton;

    private MoreDialogListener listener;

    private BaseContentEntity entity;

    private List<MenuItem2> shareItems;
    private List<MenuItem2> operateItems;

    /**
     * The entity and listener are stored in fields, not arguments, so they must be set through
     * this factory before show is called.
     */
    public static MoreDialog newInstance(BaseContentEntity entity, MoreDialogListener listener) {
        MoreDialog dialog = new MoreDialog();
        dialog.entity = entity;
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, before the dialog is created, so the BottomDialog style takes
        // effect.
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_more, container);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Full screen width, height wrapping the content, white background and bottom gravity;
            // back presses and outside taps can dismiss it.
            getDialog().getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
        }
    }

    private void initViews(View view) {
        shareList = view.findViewById(R.id.recyclerView_share);
        operateList = view.findViewById(R.id.recyclerView_operate);

        // Each RecyclerView needs its own LayoutManager, so the operations row creates a second
        // one below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        shareList.setLayoutManager(layoutManager);
        // The 8dp gap matches the one MoreAdapter subtracts when it sizes four cells per screen
        // width.
        shareList.addItemDecoration(new ItemSpacingDecoration(4, ScreenUtil.dpToPx(getActivity(), 8.0F), false));
        MoreAdapter shareAdapter = new MoreAdapter(getActivity(), buildShareItems());
        shareAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                // buildShareItems both returns the list handed to the adapter and stores it in
                // shareItems, so the clicked position indexes the same list.
                shareItems.get(position).clickListener.onItemClick(position, view, holder);
            }
        });
        shareList.setAdapter(shareAdapter);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        operateList.setLayoutManager(layoutManager1);
        operateList.addItemDecoration(new ItemSpacingDecoration(4, ScreenUtil.dpToPx(getActivity(), 8.0F), false));
        MoreAdapter operateAdapter = new MoreAdapter(getActivity(), buildOperateItems());
        operateAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                operateItems.get(position).clickListener.onItemClick(position, view, holder);
            }
        });
        operateList.setAdapter(operateAdapter);

        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Rebuilds shareItems on every call, in the order repost (only if canRepost), WhatsApp,
     * Facebook, More. Each handler dismisses first and then calls the listener if one is set, so
     * with no listener a tap just closes the sheet.
     */
    public List<MenuItem2> buildShareItems() {
        shareItems = new ArrayList<MenuItem2>(3);
        if (canRepost()) {
            shareItems.add(new MenuItem2(getString(R.string.repost), R.drawable.icon_pop_repost, new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                    dismiss();
                    if (listener != null) {
                        listener.repost();
                    }
                }
            }));
        }
        shareItems.add(new MenuItem2("WhatsApp", R.drawable.icon_pop_whatsapp, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                dismiss();
                if (listener != null) {
                    listener.shareWhatsApp();
                }
            }
        }));
        shareItems.add(new MenuItem2("Facebook", R.drawable.icon_pop_facebook, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                dismiss();
                if (listener != null) {
                    listener.shareFacebook();
                }
            }
        }));
        shareItems.add(new MenuItem2(getString(R.string.more), R.drawable.icon_pop_more, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                dismiss();
                if (listener != null) {
                    listener.shareMore();
                }
            }
        }));
        return shareItems;
    }

    /**
     * Order is copy link, favorite for media posts, not interested, delete, report. Authorship
     * compares the current user's uid with the entity's author id; with a null entity the user is
     * never the author and every later condition fails, so only copy link is added.
     */
    public List<MenuItem2> buildOperateItems() {
        boolean isAuthor = false;
        if (entity != null) {
            isAuthor = FormatUtils.isEqual(UserManager.getInstance().getUid(), entity.getAuthorId());
        }
        operateItems = new ArrayList<MenuItem2>(6);
        operateItems.add(new MenuItem2(getString(R.string.copy_link), R.drawable.icon_pop_copylink, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                dismiss();
                FragmentActivity activity = getActivity();
                // The sheet is already dismissed here; without an activity, fragment manager or
                // entity the copy is skipped with no message.
                if (activity == null || getFragmentManager() == null ||
                    entity == null) {
                    return;
                }
                AppUtils.copyToClipboard(activity, AppConfigHelper.getInstance().getShareLink(entity));
                ToastUtils.showShort(activity, activity.getString(R.string.copy_successfully));
            }
        }));
        if (isMediaPost()) {
            // The icon starts from the entity's cached favorite flag; the title is the same either
            // way.
            MenuItem2 item = new MenuItem2(getString(R.string.video_item_favorite), entity.isClickFavorite() ? R.drawable.icon_pop_favorited : R.drawable.icon_pop_favorite, new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                    dismiss();
                    if (listener != null) {
                        listener.toggleFavorite();
                    }
                }
            });
            operateItems.add(item);
            // Only a not-yet-favorited entity is checked in the local database, on a background
            // thread, because the lookup can switch the icon to favorited but never back.
            if (!entity.isClickFavorite()) {
                ExecutorHolder.runOnBackground(() -> checkFavorite(item));
            }
        }
        // Offered only for feed-recommended content the current user did not write.
        if (!isAuthor && entity != null && entity.isFeedRcm()) {
            operateItems.add(new MenuItem2(getString(R.string.item_menu_not_interested), R.drawable.icon_pop_notinterested, new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                    dismiss();  //点击后隐藏弹框
                    if (listener != null) {
                        listener.notInterested();
                    }
                }
            }));
        }
        if (isAuthor) {
            operateItems.add(new MenuItem2(getString(R.string.delete), R.drawable.icon_pop_delete, new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                    // Unlike the share items, the listener is called before dismiss() here.
                    if (getActivity() == null || getFragmentManager() == null) {
                        return;
                    }
                    // The listener runs while the sheet is still attached; when the activity or
                    // fragment manager is gone, neither the listener nor dismiss runs.
                    if (listener != null) {
                        listener.deletePost();
                    }
                    dismiss();
                }
            }));
        }
        if (entity != null && !isAuthor) {
            operateItems.add(new MenuItem2(getString(R.string.report), R.drawable.icon_pop_report, new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                    if (getActivity() == null || getFragmentManager() == null) {
                        return;
                    }
                    // The report sheet is shown on the same fragment manager before this one is
                    // dismissed; when this fragment has no arguments an empty referer is passed.
                    ReportDialog.newInstance(entity, getArguments() == null ? "" : getArguments().getString("referer"))
                            .show(getFragmentManager(), "moreDialog");
                    dismiss();
                }
            }));
        }
        return operateItems;
    }

    /**
     * Runs on a background thread because it queries the local database by item id. A match
     * updates the entity's flag and the item's iconRes in place, and only the view refresh is
     * posted to the main thread.
     */
    private void checkFavorite(MenuItem2 item) {
        if (AppDatabase.getInstance(getActivity()).feedFavoriteDao().getFavoriteByItemId(entity.getItemId()) != null) {
            entity.setClickFavorite(true);
            item.iconRes = R.drawable.icon_pop_favorited;
            ExecutorHolder.runOnMainThread(() -> refreshItem(item));
        }
    }

    private void refreshItem(MenuItem2 item) {
        if (operateList != null) {
            // MenuItem2 does not override equals, so indexOf finds this exact instance in the list
            // the adapter displays, and only that cell is rebound.
            operateList.getAdapter().notifyItemChanged(operateItems.indexOf(item));
        }
    }

    /**
     * Media means a subtype of video, moment or picture; a null entity is never media.
     */
    private boolean isMediaPost() {
        return entity != null && ("video".equals(entity.getSubCtype()) || "moment".equals(entity.getSubCtype())
                || "picture".equals(entity.getSubCtype()));
    }

    /**
     * For a repost, the reposted data must exist and its local type must be neither offline nor
     * not-supported; any other entity can be reposted unless its review status is offline.
     */
    private boolean canRepost() {
        if (entity == null) {
            return false;
        } else if (BaseContentEntity.isRepostType(entity)) {
            IResourceItem item = entity.getResourceItem();
            return item != null && item.getRepostData() != null && item.getRepostData().getLocalType() != PostEntity.LOCAL_TYPE_OFFLINE
                    && item.getRepostData().getLocalType() != PostEntity.LOCAL_TYPE_NOT_SUPPORT;
        } else {
            return entity.getReview_status() != PostEntity.STATUS_OFFLINE;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public void setListener(MoreDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Fields are public and mutable; checkFavorite changes iconRes after the item may already be
     * displayed.
     */
    public class MenuItem2 {
        public String title;
        public int iconRes;
        public OnItemClickListener clickListener;

        public MenuItem2(String title, int iconRes, OnItemClickListener clickListener) {
            this.title = title;
            this.iconRes = iconRes;
            this.clickListener = clickListener;
        }
    }

    /**
     * Callbacks for the actions the sheet hands back to its host; copy link and report are handled
     * inside the dialog and have no method here.
     */
    public interface MoreDialogListener {
        void repost();

        void shareWhatsApp();

        void shareFacebook();

        void shareMore();

        void toggleFavorite();

        void notInterested();

        void deletePost();
    }

    /**
     * Adds the dialog in a transaction committed allowing state loss, so showing it after the
     * host's state is saved does not throw; with no entity nothing is added.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // nothing to show without content
        if (entity == null) return;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
