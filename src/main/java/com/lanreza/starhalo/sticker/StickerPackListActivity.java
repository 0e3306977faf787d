/*
 * Lists the stickers of the first loaded sticker pack in a four-column grid and lets the user
 * delete them or add the pack. On create, LoadPacksTask loads every pack and its stickers in the
 * background behind a loading dialog, strips padding stickers from the first pack and hands the
 * result to showPacks, which builds the StickerAdapter or shows the empty layout. Later resumes
 * rerun LoadImagesTask to refresh each pack's published flag, and pausing cancels it. The edit
 * button toggles the adapter's delete buttons. A confirmed delete shrinks the shared packs list at
 * once, then rewrites the contents JSON and removes the sticker file on a background executor.
 */
package com.lanreza.starhalo.sticker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.comment.view.ItemSpacingDecoration;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.image.StickerMaker;
import com.lanreza.starhalo.utils.DialogUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the stickers of the user's own sticker pack in a grid and lets them be deleted in edit mode.
 */
public class StickerPackListActivity extends AddStickerPackActivity implements View.OnClickListener {

    private static final String TAG = "StickerPackListActivity";

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView tipsMessage;
    private StickerAdapter adapter;
    private LoadImagesTask imageTask;
    private LoadPacksTask packLoadTask;
    private ImageView editButton;
    private TextView addButton;
    /**
     * Null until LoadPacksTask delivers a successful result, and non-empty once set, because an
     * empty load is reported as an error with a null list; only index 0 is ever displayed, edited
     * or added.
     */
    private ArrayList<StickerPack> packs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);


        initViews();

        // Loading runs off the main thread; showPacks is reached later through onPacksLoaded once
        // the task posts its result.
        packLoadTask = new LoadPacksTask(this);
        packLoadTask.execute();

    }

    private void initViews() {
        editButton = findViewById(R.id.edit);
        editButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.sticker_pack_list);
        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(4, ScreenUtil.dpToPx(this, 12.0F), true));
        addButton = findViewById(R.id.add);
        addButton.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        emptyImage = findViewById(R.id.empty);
        tipsMessage = findViewById(R.id.tips_message);
        emptyLayout = findViewById(R.id.empty_layout);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // packs stays null until the pack load has delivered its result, so only resumes after
        // that point refresh the published flags.
        if (packs != null) {
            imageTask = new LoadImagesTask(this);
            imageTask.execute(packs.toArray(new StickerPack[packs.size()]));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled AsyncTask does not run onPostExecute, so a task finishing after the pause
        // cannot rebind the adapter.
        if (imageTask != null && !imageTask.isCancelled()) {
            imageTask.cancel(true);
        }
    }

    private void showPacks(ArrayList<StickerPack> packs) {
        this.packs = packs;
        // sticks stays null when loading failed, which updateEmptyState treats the same as an
        // empty pack.
        List<Sticker> sticks = null;
        if (packs != null) {
            // Only the first pack is shown; a fresh adapter is created on each call and starts
            // with delete buttons hidden, since selectable defaults to false.
            adapter = new StickerAdapter(packs.get(0).getStickers(), packs.get(0).identifier, deleteListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            sticks = packs.get(0).getStickers();
        }
        updateEmptyState(sticks);
    }

    private void updateEmptyState(List<Sticker> sticks) {
        // Null and empty lists both switch to the empty layout and hide the edit and add buttons,
        // so neither can act on a pack with no stickers.
        if (sticks == null || sticks.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            // Any failure to set the empty image is ignored so the empty layout is still shown.
            try {
                emptyImage.setImageResource(R.drawable.base_img_empty);
            } catch (Throwable e) {
            }
            recyclerView.setVisibility(View.GONE);
            tipsMessage.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes each pack's published flag in the background, then rebinds the adapter to the
     * first pack's stickers.
     */
    static class LoadImagesTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {

        private final WeakReference<StickerPackListActivity> activityRef;

        LoadImagesTask(StickerPackListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<StickerPack> doInBackground(StickerPack... stickerPacks) {
            return loadImages(stickerPacks);
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPacks) {
            onImagesLoaded(stickerPacks);
        }

        protected final List<StickerPack> loadImages(StickerPack... stickerPacks) {

            StickerPackListActivity listActivity = activityRef.get();
            if (listActivity == null) {
                // If the activity has been collected, the packs are returned unchanged without
                // querying the whitelist.
                return Arrays.asList(stickerPacks);
            }
            for (StickerPack stickerPack : stickerPacks) {
                // The whitelist check needs a Context, which is why the activity is resolved from
                // the weak reference before the loop.
                stickerPack.setPublished(StickerWhitelistChecker.isStickerAllowed(listActivity, stickerPack.identifier));
            }

            return Arrays.asList(stickerPacks);

        }

        protected void onImagesLoaded(List<StickerPack> stickerPacks) {
            StickerPackListActivity listActivity = activityRef.get();
            if (listActivity == null) {
                return;
            }
            // This task is only started once packs is set, and showPacks creates the adapter in
            // that same case; setStickers does not notify, so the explicit notify is needed.
            listActivity.adapter.setStickers(stickerPacks.get(0).getStickers());
            listActivity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a Pair whose first value carries an error message and whose second carries the
     * packs; on success the message is null, and every failure path returns a null list.
     */
    static class LoadPacksTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {
        private final WeakReference<StickerPackListActivity> activityRef;

        LoadPacksTask(StickerPackListActivity activity) {
            activityRef = new WeakReference<>(activity);

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed by DialogUtils.dismissLoading in onPacksLoaded.
            DialogUtils.showLoading(activityRef.get());
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            try {
                Context context = activityRef.get();
                if (context != null) {
                    ArrayList<StickerPack> packs = StickerPackLoader.load(context);
                    // Reporting an empty load as an error means the packs given to showPacks are
                    // either null or hold at least one pack.
                    if (packs.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    for (StickerPack pack : packs) {
                        // Stickers are loaded for every pack, even though only the first is later
                        // filtered and shown.
                        StickerContentLoader.loadStickers(context, pack);
                    }
                    //filter out the empty stickers.
                    List<Sticker> stickers = packs.get(0).getStickers();
                    if (stickers != null) {
                        for (Iterator<Sticker> itor = stickers.iterator(); itor.hasNext(); ) {
                            Sticker sticker = itor.next();
                            if (StickerMaker.EMPTY_STICKER_FILE_NAME.equals(sticker.identifier)) {
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException; these entries are the
                                // transparent padding stickers the delete flow writes, so they
                                // never appear in the grid.
                                itor.remove();
                            }
                        }
                    }
                    return new Pair<>(null, packs);
                } else {
                    return new Pair<>("could not fetch sticker packs", null);
                }
            } catch (Exception e) {
                Logger.logException(TAG, "error fetching sticker packs", e);
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stringListPair) {
            onPacksLoaded(stringListPair);
        }

        protected void onPacksLoaded(Pair<String, ArrayList<StickerPack>> stringListPair) {
            StickerPackListActivity listActivity = activityRef.get();
            // If the activity is gone, nothing is shown and the result is dropped.
            if (listActivity == null) {
                return;
            }

            DialogUtils.dismissLoading();
            // Errors are only logged; the null list that accompanies them makes showPacks show the
            // empty layout.
            if (stringListPair.first != null) {
                Logger.logError(TAG, stringListPair.first);
            }

            listActivity.showPacks(stringListPair.second);
        }

    }

    /**
     * Asks for confirmation, then deletes the sticker at the given position from the first pack;
     * the in-memory list and grid update immediately, while persistence runs on a background
     * executor.
     */
    private final StickerAdapter.OnStickerDeleteListener deleteListener = new StickerAdapter.OnStickerDeleteListener() {
        @Override
        public void onDelete(final String identifier, final int position) {
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.delete_sticker))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                    // position indexes the same list the adapter holds, since both
                                    // the adapter and LoadImagesTask take it from the first pack's
                                    // getStickers().
                                    packs.get(0).getStickers().remove(position);
                                    adapter.notifyDataSetChanged();
                                    DialogUtils.showLoading(getContext());
                                    ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        StickerPack newPack = (StickerPack) packs.get(0).clone();
                                        // the pack needs at least three stickers, so pad it with empty ones
                                        while (newPack.getStickers().size() < 3) {
                                            // For example, with one sticker left the loop runs
                                            // twice, each time writing the transparent sticker
                                            // file and appending an entry named
                                            // StickerMaker.EMPTY_STICKER_FILE_NAME; LoadPacksTask
                                            // strips these entries again on the next load.
                                            StickerMaker.createTransparentSticker(StickerPackListActivity.this);
                                            Sticker sticker = new Sticker(StickerMaker.EMPTY_STICKER_FILE_NAME, null);
                                            newPack.getStickers().add(sticker);
                                        }
                                        String json = StickerPackJson.toJson(newPack);
                                        Logger.logDebug(TAG, "before write :" + json);
                                        // The JSON is written before the sticker file is deleted;
                                        // an exception in either step is only printed, and the
                                        // dialog dismissal and event below still run.
                                        FileDeleteUtils.writeText(new File(StickerContentProvider.getContentsJsonPath(getContext())), json);
                                        FileDeleteUtils.delete(StickerMaker.getStickerFilePath(StickerPackListActivity.this, identifier));
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                    DialogUtils.dismissLoading();
                                    EventLogger.event("delete_my_sticker_succ").put("referer", getReferer()).send();
                                }
                            });
                            // Runs on the main thread right after the work is queued, using the
                            // already shortened list, so deleting the last sticker switches to the
                            // empty layout without waiting for the write.
                            updateEmptyState(packs.get(0).getStickers());
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                if (adapter != null) {
                    // The button's selected state records edit mode: selected means delete buttons
                    // are shown. Leaving edit mode clears the highlight by setting background
                    // resource 0.
                    if (editButton.isSelected()) {
                        editButton.setSelected(false);
                        adapter.setSelectable(false);
                        adapter.notifyDataSetChanged();
                        editButton.setBackgroundResource(0);
                    } else {
                        editButton.setSelected(true);
                        editButton.setBackgroundResource(R.drawable.select_btn_r16_bg);
                        adapter.setSelectable(true);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The edit event is sent on every tap, even before an adapter exists.
                EventLogger.event("my_sticker_edit").put("referer", getReferer()).send();
                break;
            case R.id.add:
                // Adding requires a loaded first pack with at least one sticker; its identifier
                // and name are handed to the inherited addStickerPack.
                if (packs != null && packs.get(0) != null && packs.get(0).getStickers() != null
                    && packs.get(0).getStickers().size() > 0) {
                    addStickerPack(packs.get(0).identifier, packs.get(0).name);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public String getRefererSuffix() {
        return "mystic";
    }
}
