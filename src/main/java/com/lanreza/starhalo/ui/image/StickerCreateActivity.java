/*
 * Screen that turns a video entity's large image into a sticker. onCreate reads the entity from
 * the intent, loads the image into a zoomable PhotoView, and lists shapes in a horizontal strip.
 * Tapping a shape sets the overlay mask and records the choice. The save button asks for storage
 * permissions, then hands the image's display rect and the overlay bound to StickerMaker.
 * StickerMaker answers through onSuccess or onFailed. Success stores the file path and adds a
 * sticker pack through the superclass, and either the pack-added callback or request 200 returning
 * OK opens the result page and closes this one.
 */
package com.lanreza.starhalo.ui.image;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.library.base.imageloader.ImageLoadCallback;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.imageloader.ImageOptionsFactory;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.widget.photoview.PhotoView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.sticker.AddStickerPackActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.image.adapter.StickerCreateAdapter;
import com.lanreza.starhalo.ui.image.widget.ShapeOverlayView;
import com.lanreza.starhalo.utils.DialogUtils;

public class StickerCreateActivity extends AddStickerPackActivity implements
        View.OnClickListener, StickerCallbacks.StickerCreateCallback {


    private ShapeOverlayView shapeOverlay;
    private PhotoView photoView;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Set in onSuccess before addStickerPack runs, so openResultPage can pass it on.
     */
    private String savedPath;

    /**
     * Assigned only by applyShape. onGranted reads its label and shape resource.
     */
    private StickerCreateAdapter.StickerItem selectedShape;
    private VideoEntity videoEntity;

    /**
     * The "VideoEntity" extra key must match the one loadVideoEntity reads.
     */
    public static void launch(Context context, VideoEntity entity, String referer) {
        Intent intent = new Intent(context, StickerCreateActivity.class);
        setPrePageReferer(intent, referer);
        intent.putExtra("VideoEntity", entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sticky);
        loadVideoEntity();
        initViews();
    }


    private void loadVideoEntity() {
        videoEntity = getIntent().getParcelableExtra("VideoEntity");
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        photoView = findViewById(R.id.photoView);
        shapeOverlay = findViewById(R.id.shapeOverlayView);

        toolbar.setTitle(R.string.convert_to_stickers);
        setSupportActionBar(toolbar);

        // Without an entity, only the toolbar is set up: no image, no shape list, no save
        // listener.
        if (videoEntity == null) return;

        showLoadingDialog();

        ImageLoaderHolder.getInstance().getLoader().loadInto(videoEntity.getImg_big(), photoView,
                ImageOptionsFactory.defaultOptions(),  new ImageLoadCallback() {

                    @Override
                    public void onLoadSuccess(String uri, Bitmap bitmap) {
                        hideLoadingDialog();
                        // The crop scale type is applied only once the bitmap has arrived.
                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    @Override
                    public void onLoadFailed(String uri, Exception e) {
                        hideLoadingDialog();
                    }
        });
        // init recycler
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each adapter item tap calls applyShape with the tapped StickerItem.
        recyclerView.setAdapter(new StickerCreateAdapter(videoEntity.getImg_big(), this::applyShape));


        // Posted so the view has been laid out and centerPhoto reads real sizes.
        photoView.post(this::centerPhoto);

        findViewById(R.id.btnSaveResult).setOnClickListener(this);
    }

    private void applyShape(StickerCreateAdapter.StickerItem item) {
        shapeOverlay.setShapeRes(item.shapeRes);
        selectedShape = item;

        new FeedReporter().reportClickStickerShape(getReferer(), item.label);
    }

    // keeps the square crop area centered in the taller photo view
    private void centerPhoto() {
        // Half the extra height goes on each side: height 1600 and width 1080 give 260 px top and
        // bottom.
        int padding = (photoView.getHeight() - photoView.getWidth()) / 2;
        photoView.getAttacher().setTopPadding(padding);
        photoView.getAttacher().setBottomPadding(padding);
        photoView.getAttacher().update();
    }


    @Override
    public void onClick(View v) {
        // Saving is ignored until both the image rect and the shape bound exist.
        if (photoView.getDisplayRect() == null
                || shapeOverlay.getShapeBound() == null) {
            return;
        }

        PermissionUtils.requestPermissionsWithCallback(getContext(), 0, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}
                , new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        new FeedReporter().reportConvertStickerSave(getReferer(), selectedShape.label, videoEntity.getItem_id());
                        DialogUtils.showLoading(StickerCreateActivity.this);
                        // The activity is passed both as context and as the StickerCreateCallback
                        // that receives the result.
                        new StickerMaker(StickerCreateActivity.this, StickerCreateActivity.this)
                                .makeStickerFromImage(
                                        videoEntity.getImg_big(),
                                        photoView.getDisplayRect(),
                                        new RectF(shapeOverlay.getShapeBound()),
                                        selectedShape.shapeRes);
                    }

                    @Override
                    public void onDenied(String[] permissions, boolean alwaysDenied) {

                    }
                });
    }

    @Override
    public void onSuccess(final String path, String packName, String identifier) {
        DialogUtils.dismissLoading();
        // savedPath is assigned inside the same runnable, right before addStickerPack, so the
        // result page gets the path.
        ExecutorHolder.post(new Runnable() {
            @Override
            public void run() {
                if (StickerCreateActivity.this != null) {
                    StickerCreateActivity.this.savedPath = path;
                    addStickerPack(packName, identifier);
                }
            }
        });

        // This event is reported as soon as the sticker is made, before the pack is actually
        // added.
        StatisticsReporter.getHost("add_to_whatsapp_succ")
                .put("item_name", getReferer())
                .report();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 with RESULT_OK leads to the same result page as onStickerPackAdded.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            openResultPage();
        }
    }

    private void openResultPage() {
        StickerSaveResultActivity.launch(this, savedPath, getReferer());
        finish();
    }

    @Override
    protected void onStickerPackAdded() {
        openResultPage();
    }

    @Override
    public void onFailed(final String reason) {
        DialogUtils.dismissLoading();
        ExecutorHolder.post(new Runnable() {
            @Override
            public void run() {
                if (StickerCreateActivity.this != null && StickerCreateActivity.this.getContext() != null) {
                    // The reason is compared with the localized too_more_stickers text. A match
                    // shows a dialog that needs confirming; any other reason is shown as a short
                    // toast.
                    if (getString(R.string.too_more_stickers).equals(reason)) {
                        new AlertDialog.Builder(StickerCreateActivity.this.getContext())
                                .setMessage(reason)
                                .setPositiveButton(R.string.confirm, (s, w) -> {
                                }).create().show();
                    } else {
                        ToastUtils.showShortAsync(reason);
                    }
                }
            }
        });
        // The failure reason text is sent with the event as given.
        StatisticsReporter.getHost("add_to_whatsapp_fail")
                .put("item_name", getReferer())
                .put("reason", reason)
                .report();
    }

    @Override
    public String getRefererSuffix() {
        // Suffix identifying this screen in referer strings.
        return "cstic";
    }

}
