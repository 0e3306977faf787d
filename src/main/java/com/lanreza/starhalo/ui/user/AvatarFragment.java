/*
 * Full-screen avatar viewer that embeds a PhotoFragment preview in a child container. When the
 * page is opened for the user's own profile, it also shows a change button. That button opens a
 * media picker through the FragmentNavigator in camera-first, single-item mode with a 400 by 400
 * crop. The picked file returns through onActivityResult and goes to uploadAvatar, where a
 * ProfilePresenter saves it. The preview switches to the new local path only when the presenter
 * calls onAvatarUploaded, so avatarPreview must already have been built in onViewCreated.
 */
package com.lanreza.starhalo.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.ixnobex.feature.base.host.FragmentNavigator;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.publish.MediaPublishView;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.PhotoFragment;

public class AvatarFragment extends PageTrackFragment implements View.OnClickListener {

    /**
     * Child preview built in onViewCreated. Both the tap listener and the upload callback use it,
     * so it is null until the view exists.
     */
    private PhotoFragment avatarPreview;
    /**
     * Read from the arguments each time the view is created. It decides whether the change button
     * is shown.
     */
    private boolean isFromSelf;

    /**
     * Puts the avatar URL, the own-profile flag and the referer into the arguments, which the
     * fragment keeps when it is recreated from saved state.
     */
    public static AvatarFragment newInstance(String url, String referer, boolean isFromSelf) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referer);
        args.putString("avatarUrl", url);
        args.putBoolean("isFromSelf", isFromSelf);
        AvatarFragment fragment = new AvatarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_avatar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isFromSelf = getArguments().getBoolean("isFromSelf", false);
        avatarPreview = PhotoFragment.newInstance(getArguments().getString("avatarUrl"));
        // A tap anywhere on the preview acts like back and closes this page.
        avatarPreview.setTapListener(view1 -> onBackClicked(view1));

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace removes any fragment already in flContainer, so the container holds one preview
        // even if the view is created again.
        transaction.replace(R.id.flContainer, avatarPreview);
        transaction.commit();

        view.findViewById(com.ixnobex.feature.privatemessage.R.id.ivBack).setOnClickListener(this);
        view.findViewById(R.id.tvChange).setOnClickListener(this);
        // The change button is only visible for the user's own avatar. For other users it is GONE
        // and takes no space.
        view.findViewById(R.id.tvChange).setVisibility(isFromSelf ? View.VISIBLE : View.GONE);
    }

    private void onBackClicked(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks return here before the result intent is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only request code 1004 is handled. The chosen LocalMedia is read from
        // "extra_result_media", and nothing is uploaded if it is missing.
        if (requestCode == 1004) {
            LocalMedia fileEntity = data.getParcelableExtra("extra_result_media");
            if (fileEntity == null) {
                return;
            }
            uploadAvatar(fileEntity.getPath());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.ixnobex.feature.privatemessage.R.id.ivBack) {
            getActivity().onBackPressed();
        } else if (id == R.id.tvChange) {
            MediaPublishView.MediaLauncher mediaLauncher = ServiceLocator.getService(MediaPublishView.MediaLauncher.class);
            // Picker settings: open the camera first, return as soon as one item is chosen, allow
            // at most one item, crop to 400 by 400, and hide durations.
            SelectConfig config = new SelectConfig.Builder().setCameraFirst(true)
                    .setDirectReturn(true)
                    .setQuality(1)
                    .setMaxSize(1)
                    .setCropWidth(400)
                    .setCropHeight(400)
                    .setShowDuration(false)
                    .build();
            MediaPublishView mediaPublishView = mediaLauncher.start(getReferer(), config, null);
            FragmentNavigator navigator = ServiceLocator.getService(FragmentNavigator.class);
            FragmentNavigator.Options2 options = new FragmentNavigator.Options2();
            options.tag = getResources().getString(R.string.select_image);
            options.enterAnim = 1004;
            options.addToBackStack = true;
            // The picker fragment goes on the back stack under the select_image tag, so back
            // returns to this page. The click is reported afterwards with this page's referer.
            navigator.open(this, mediaPublishView.getFragment(), getReferer(), options);
            new FeedReporter().reportPictureChangeClick(getReferer());
        }
    }

    /**
     * Builds a ProfilePresenter whose view only reacts to toasts, the avatar hook and lifecycle
     * queries. It then saves the avatar path alone, passing null or zero for every other profile
     * field.
     */
    public void uploadAvatar(String path) {
        // The other hooks do nothing here. Only toasts and onAvatarUploaded have effect.
        ProfilePresenter avatarUploadHelper = new ProfilePresenter(new ProfileContract.ProfileView() {
            @Override
            public void onProfileSaved() {
            }

            @Override
            public void onBackgroundUploaded() {
            }

            @Override
            public void showToast(String text) {
                // An empty message falls back to the generic load_failed text, so a toast is
                // always shown.
                if (!TextUtils.isEmpty(text)) {
                    ToastUtils.showShortAsync(text);
                } else {
                    ToastUtils.showShortAsync(R.string.load_failed);
                }
            }

            @Override
            public void showError(String text) {
            }

            @Override
            public void onAvatarUploaded() {
                // onAvatarUploaded is where the preview switches to the newly picked local file.
                avatarPreview.updatePath(path);
            }

            @Override
            public Context getContext() {
                // Lifecycle queries are answered by this fragment, so the presenter sees the
                // host's context, destroyed state and key.
                return AvatarFragment.this.getContext();
            }

            @Override
            public boolean isDestroyed2() {
                return AvatarFragment.this.isDestroyed2();
            }

            @Override
            public String getKey() {
                return AvatarFragment.this.getKey();
            }

        });
        avatarUploadHelper.saveProfile(path, null, null, 0, null, 0L, null);
    }

    @Override
    public String getReferrerSuffix() {
        return "avatar";
    }
}
