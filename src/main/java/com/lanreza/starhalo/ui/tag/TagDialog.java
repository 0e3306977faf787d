/*
 * Shows a tag category as a bottom sheet: an icon on a coloured oval, the category title and its
 * child tags as wrapping chips. The referer and a parcelable TagEntity travel in the arguments;
 * onCreate reads them before onCreateView builds the views. Tapping a chip either hands the child
 * tag to an OnTagSelectedListener and closes the dialog, or opens UnionTagFragment in a container
 * activity and reports the click with a "_pop" referer.
 */
package com.lanreza.starhalo.ui.tag;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TagEntity;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.AppUtils;

public class TagDialog extends DialogFragment implements View.OnClickListener {


    private TextView titleView;
    private ImageView tagImage;
    private FlexboxLayout flexboxLayout;

    private TagEntity tagEntity;
    private String referer;
    private OnTagSelectedListener selectionListener;

    private LinearLayout titleLayout;

    /**
     * Each chip's view tag holds its TagChildEntity (set in createTagView). With a listener the
     * dialog dismisses; without one it stays open behind the opened tag page.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view instanceof TextView){
                TagChildEntity entity = (TagChildEntity) view.getTag();
                if(selectionListener != null){
                    selectionListener.onItemSelected(entity);
                    dismiss();
                }
                else {
                    FragmentContainerActivity.start(getActivity(), UnionTagFragment.newInstance(getPopReferer(), entity), "", false);
                    new AnalyticsTracker().reportTagClick("","","",getPopReferer(), entity.getTag_hash(), entity.getTag_en(), "other");
                }
            }
        }
    };

    String emptyText = "";

    /**
     * The entity is stored under its class name, and onCreate reads it back with the same key.
     */
    public static TagDialog newInstance(String referer, TagEntity entity) {
        TagDialog fragment = new TagDialog();
        Bundle args = new Bundle();
        args.putString("referer", referer);
        args.putParcelable(TagEntity.class.getName(), entity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is kept in a field, not in the arguments bundle; when it is absent, taps open
     * the tag page instead.
     */
    public static TagDialog newInstanceWithListener(String referer, TagEntity entity,
        OnTagSelectedListener listener) {
        TagDialog fragment = newInstance(referer, entity);
        fragment.setOnTagSelectedListener(listener);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the bottom-sheet style before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
        referer = getArguments().getString("referer");
        tagEntity = getArguments().getParcelable(TagEntity.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The title bar has to be removed before content is set, so this comes ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_tag, container);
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
            // Full screen width, content height and bottom gravity make the window sit like a
            // sheet along the bottom edge.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getDialog().getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
        }
    }

    private void initViews(View view) {
        tagImage = view.findViewById(R.id.tag_image);
        titleView = view.findViewById(R.id.tag_title);
        titleLayout = view.findViewById(R.id.title_layout);
        flexboxLayout = view.findViewById(R.id.flexbox);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        // Falls back to the empty-category drawable when the icon cannot be shown.
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(tagImage.getContext(), tagImage, tagEntity.getIcon(), R.drawable.icon_category_empty);

        // The oval is inset by 1.5 dp on the left and right only. For example, if that converts to
        // 3 px, a 40 px wide image gets an oval from x=3 to x=37.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape() {
            @Override
            protected void onResize(float width, float height) {
                float padding = ScreenUtil.dpToPx(getContext(), 1.5f);
                rect().set(padding, 0, width - padding, height);
            }
        });
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
        // otherwise; trim removes stray whitespace around the server value.
        drawable.getPaint().setColor(Color.parseColor(tagEntity.getColor1().trim()));
        // setBackground exists from API 16 onward; older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tagImage.setBackground(drawable);
        } else {
            tagImage.setBackgroundDrawable(drawable);
        }

        titleView.setText(tagEntity.getCate1());

        // The container is cleared first so chips are not duplicated; a null or empty child list
        // leaves it empty.
        flexboxLayout.removeAllViews();
        if (tagEntity.getNtags() != null && !tagEntity.getNtags().isEmpty()) {
            for (TagChildEntity entity : tagEntity.getNtags()) {
                flexboxLayout.addView(createTagView(entity));
            }
        }
    }

    private View createTagView(TagChildEntity entity) {
        View view = AppUtils.createTagView(getActivity(), false,entity.getTag());
        // The entity is stored as the view tag so the shared click listener can read it back.
        view.setTag(entity);
        view.setOnClickListener(itemClickListener);
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss lets the dialog be shown even after the host's state is
        // saved, where a plain commit would throw IllegalStateException.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel) {
            dismiss();
        }
    }

    private String getPopReferer() {
        // For example, "search" becomes "search_pop"; a null referer yields "null_pop" through
        // string concatenation.
        return referer + "_pop";
    }

    public void setOnTagSelectedListener(OnTagSelectedListener listener) {
        this.selectionListener = listener;
    }

    public interface OnTagSelectedListener {
        void onItemSelected(TagChildEntity tag);
    }

}
