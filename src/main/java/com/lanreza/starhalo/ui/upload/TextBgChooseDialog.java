/*
 * Bottom-anchored dialog that lists text background images in sections on a five-column grid and
 * reports the tapped image to OnBgChosenListener. newInstance stores the TextBgRepository and the
 * listener in fields. onViewCreated then builds the adapter from source.getSections(), or from an
 * empty list when there is no source, and logs a show event. Header rows show the section title
 * and other rows load their BgImageEntity image; the close button dismisses the dialog.
 */
package com.lanreza.starhalo.ui.upload;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.ixnobex.feature.base.publish.ui.BaseSupportFragment;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.entity.BgImageEntity;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TextBgChooseDialog extends BaseSupportFragment {
    RecyclerView recyclerView;
    TextBgSectionAdapter adapter;

    /**
     * The arguments bundle stays empty; source and listener are held only in fields set here, so a
     * populated dialog comes from this method.
     */
    public static TextBgChooseDialog newInstance(TextBgRepository source, OnBgChosenListener listener) {
        Bundle args = new Bundle();
        TextBgChooseDialog fragment = new TextBgChooseDialog();
        fragment.setArguments(args);
        fragment.setChooseListener(listener);
        fragment.source = source;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The BottomDialog style is set in onCreate, before the dialog itself is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_text_bg_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initState();
        setupViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, so the window is changed
        // only when a dialog exists: full width, content height, a white background and bottom
        // gravity.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
        }
    }

    OnBgChosenListener chooseListener;

    public void setChooseListener(OnBgChosenListener listener) {
        chooseListener = listener;
    }

    /**
     * Supplies the sections to setupViews; when it is null the grid is empty.
     */
    private TextBgRepository source;

    private void setupViews(View view) {
        // The recycler id comes from the com.ixnobex.login R class, not this app's R.
        recyclerView = view.findViewById(com.ixnobex.login.R.id.recyclerView);
        // Five cells per grid row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(layoutManager);
        List<TextBgRepository.SectionItem> sections = source != null ? source.getSections() : new ArrayList<>();
        adapter = new TextBgSectionAdapter(sections);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks the item up through the dialog's adapter field rather than the callback
                // argument, and passes getImage() to the listener as it is returned.
                TextBgRepository.SectionItem item = (TextBgRepository.SectionItem) TextBgChooseDialog.this.adapter.getItem(position);
                if (chooseListener != null) {
                    chooseListener.onChoose(item.getImage());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.ivClose).setOnClickListener(this::onCloseClicked);
        // Reports the show event each time the view is set up, tagged with the fixed referer from
        // getReferer.
        StatisticsReporter.getHost("text_post_dialog_show").put("referer", getReferer()).report();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void initState() {

    }

    private String getReferer() {
        return "upload_choose_textbg";
    }

    /**
     * Inner adapter with two layouts, view_text_bg_item for image rows and view_text_bg_title for
     * headers; each bind casts the row to SectionItem.
     */
    public class TextBgSectionAdapter extends BaseSectionQuickAdapter {


        public TextBgSectionAdapter(List<TextBgRepository.SectionItem> data) {
            super(R.layout.view_text_bg_item, R.layout.view_text_bg_title, data);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, SectionEntity item) {
            convertTitle(helper, (TextBgRepository.SectionItem) item);
        }

        protected void convertTitle(BaseViewHolder helper, TextBgRepository.SectionItem item) {
            helper.setText(R.id.tvTitle, item.header);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object object) {
            convertImage(helper, (TextBgRepository.SectionItem) object);
        }

        /**
         * A row whose image is null returns without calling loadImage.
         */
        protected void convertImage(BaseViewHolder helper, TextBgRepository.SectionItem item) {
            BgImageEntity image = item.getImage();
            if (image == null) {
                return;
            }
            AppUtils.loadImage((ImageView) helper.getView(R.id.imageView), image.getImg());
        }
    }

    /**
     * Receives the BgImageEntity of the tapped row.
     */
    public interface OnBgChosenListener {
        public void onChoose(BgImageEntity image);
    }
}
