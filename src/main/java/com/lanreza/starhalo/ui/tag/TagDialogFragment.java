/*
 * Shows one tag category as a bottom dialog: its icon on a colored circle, its name, and a chip
 * for each child tag. onCreate reads the arguments set in newInstance before the views are bound,
 * and onStart sizes the window. Tapping a chip hands the child tag to an OnItemSelectedListener
 * and closes the dialog. With no listener, it opens the topic home page instead and reports the
 * click.
 */
package com.lanreza.starhalo.ui.tag;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TagEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

public class TagDialogFragment extends DialogFragment implements View.OnClickListener {

    private String referer;
    private ImageView tagImage;
    private TextView tagTitle;
    private FlexboxLayout flexboxLayout;

    private LinearLayout titleLayout;
    private TagEntity tagEntity;

    /**
     * Held only in this field and not in the arguments, so a dialog recreated by the system has no
     * listener and falls back to opening the topic home.
     */
    private OnItemSelectedListener itemSelectedListener;

    String label = "";

    public interface OnItemSelectedListener {
        void onItemSelected(TagChildEntity item);
    }

    public static TagDialogFragment newInstance(String referer, TagEntity item) {
        TagDialogFragment tagDialogFragment = new TagDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("referer", referer);
        bundle.putParcelable(TagEntity.class.getName(), item);
        tagDialogFragment.setArguments(bundle);
        return tagDialogFragment;
    }

    public static TagDialogFragment newInstance(String referer, TagEntity item, OnItemSelectedListener listener) {
        TagDialogFragment tagDialogFragment = newInstance(referer, item);
        tagDialogFragment.setItemSelectedListener(listener);
        return tagDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, and bindViews in onCreateView
        // needs the entity read here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
        referer = getArguments().getString("referer");
        tagEntity = getArguments().getParcelable(TagEntity.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be removed before the content view is attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_tag, container);
        bindViews(view);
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
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;

            // Runs once the dialog window exists. Full screen width, content height, a white
            // background and bottom gravity make the dialog sit as a sheet along the bottom edge.
            getDialog().getWindow()
                    .setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));

            getDialog().getWindow().setGravity(Gravity.BOTTOM);

            setCancelable(true);
        }
    }

    private void bindViews(View view) {
        tagImage = view.findViewById(R.id.tag_image);
        tagTitle = view.findViewById(R.id.tag_title);
        titleLayout = view.findViewById(R.id.title_layout);
        flexboxLayout = view.findViewById(R.id.flexbox);
        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(tagImage.getContext(),
                tagImage, tagEntity.getIcon(), R.drawable.icon_category_empty);
        ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape() {
            // Narrows the oval by 1.5 dp on each side; at density 2 with a 100 px wide view, gap
            // is 3 px and the oval spans x from 3 to 97.
            @Override
            protected void onResize(float w, float h) {
                float gap = ScreenUtil.dpToPx(getContext(), 1.5f);
                rect().set(gap, 0, w - gap, h);
            }
        });
        // The color string is trimmed before parsing; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        circleDrawable.getPaint().setColor(Color.parseColor(tagEntity.getColor1().trim()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tagImage.setBackground(circleDrawable);
        } else {
            //noinspection deprecation
            tagImage.setBackgroundDrawable(circleDrawable);
        }

        tagTitle.setText(tagEntity.getCate1());

        // Chips are cleared first so rebinding never duplicates them; with no child tags the chip
        // area stays empty.
        flexboxLayout.removeAllViews();
        if (tagEntity.getNtags() == null || tagEntity.getNtags().isEmpty()) {
            return;
        }
        for (TagChildEntity entity : tagEntity.getNtags()) {
            View v = createTagView(entity);
            flexboxLayout.addView(v);
        }
    }

    private View createTagView(TagChildEntity entity) {
        View view = AppUtils.createTagView(getActivity(), false, entity.getTag());
        // The entity is kept in the view's tag so tagClickListener can read it back.
        view.setTag(entity);
        view.setOnClickListener(tagClickListener);
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Commits with state loss allowed, so showing after the host saved its state does not
        // throw, though the dialog may then not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }

    private String getPopReferer() {
        // E.g. referer "cate" gives "cate_pop".
        return referer + "_pop";
    }

    public void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only TextView chips are handled; the entity comes from the view tag set in
            // createTagView.
            if (v instanceof TextView) {
                TagChildEntity entity = (TagChildEntity) v.getTag();
                if (itemSelectedListener != null) {
                    // Call back then dismiss.
                    itemSelectedListener.onItemSelected(entity);
                    dismiss();
                } else {
                    // Without a listener the tap opens the topic home and reports the click, both
                    // under the pop referer, and the dialog stays open.
                    TopicHomeFragment.openTopicHome(getActivity(), entity, getPopReferer());
                    FeedReporter reporter = new FeedReporter();
                    reporter.reportTagClick("", "", "", getPopReferer(), entity.getTag_hash(),
                            entity.getTag_en(), "other");
                }
            }
        }
    };
}
