/*
 * Shows an editing screen for the user's profile (nickname, bio, gender, avatar, background, city
 * and birth date), seeded from the UserDetailInfo passed in the starting intent. Picks for images
 * and city open fragments through FragmentNavigator and come back in onActivityResult, while the
 * birth date uses an in-place date picker. Saving goes through two presenters: an unchanged
 * nickname is saved directly, and a changed one first goes to the nickname presenter, whose result
 * in showNicknameResult triggers the real save. The saving flag, the original nickname and gender
 * snapshots, and exitConfirmed are shared state that tie the save flow, the debounced nickname
 * check and the unsaved-changes prompt on back together.
 */
package com.lanreza.starhalo.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.ixnobex.feature.base.host.FragmentNavigator;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.publish.MediaPublishView;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.TimeUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.helper.DatePickerHelper;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.me.city.CitySearchFragment;
import com.lanreza.starhalo.utils.AppUtils;

public class EditProfileActivity extends BaseActivity
		implements View.OnClickListener, ProfileContract.ProfileView, NicknameContract.NicknameView {

	/**
	 * Stores the user under the "userInfo" key that initData reads back, starts the screen, then
	 * reports the edit entry with the same referer.
	 */
	public static void start(Activity activity, UserDetailInfo userInfo, String referer) {
		Intent intent = new Intent(activity, EditProfileActivity.class);
		setPrePageReferer(intent,referer);
		intent.putExtra("userInfo", userInfo);
		activity.startActivity(intent);
		new FeedReporter().reportProfileEdit(referer);
	}

	private Toolbar toolbar;
	private ImageView avatarView;
	private TextInputLayout nickNameLayout;
	private EditText nickNameEdit;
	private EditText bioEdit;
	private RadioGroup genderGroup;
	private TextView saveButton;
	private ImageView bgView;
	private TextView cityNameView;
	/**
	 * Source of the most recently picked image; avatar and background picks both overwrite it, and
	 * only onAvatarUploaded reports it.
	 */
	private String mediaSource;

	private TextView birthTimeView;

	private UserDetailInfo userInfo;

	/**
	 * Snapshots taken in initData; the save flow, the debounced check and the back prompt compare
	 * current input against them.
	 */
	private String originalNickName;
	private int originalGender;
	/**
	 * Local paths of newly picked images; they stay unset until a pick returns and are cleared to
	 * "" once the presenter reports the upload.
	 */
	private String avatarPath;
	private String bgPath;

	/**
	 * Blocks repeated save taps and tells showNicknameResult whether a successful check should go
	 * on to save; every error path resets it.
	 */
	private boolean saving;

	private ProfileContract.ProfileCallback profilePresenter;
	private NicknameContract.NicknamePresenter nickNamePresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		// initData must run first because initViews fills the fields from userInfo.
		initData();
		initViews();
	}

	private void initViews() {
		toolbar = findViewById(R.id.toolbar);
		avatarView = findViewById(R.id.ivAvatar);
		bgView = findViewById(R.id.ivUserTop);

		nickNameLayout = findViewById(R.id.til1);
		nickNameEdit = findViewById(R.id.etNickName);
		bioEdit = findViewById(R.id.etBio);

		avatarView.setOnClickListener(this);
		bgView.setOnClickListener(this);

		saveButton = findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		genderGroup = findViewById(R.id.genderRadioGroup);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.comment_icon_nav_back);

		nickNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString();
				showNickNameError(name);
				scheduleNickNameCheck();
			}
		});

		findViewById(R.id.city).setOnClickListener(this);
		cityNameView = findViewById(R.id.city_name);

		birthTimeView=findViewById(R.id.birth_time);
		findViewById(R.id.birth).setOnClickListener(this);
		// initViews still runs after initData has finished the activity for missing data, so
		// binding is skipped when userInfo is null.
		if (userInfo != null) {
			// Setting the text fires the watcher, which schedules a check; since the name equals
			// the original, that check only enables the save button.
			nickNameEdit.setText(userInfo.getNickname());
			// The filter is installed after the initial text, so a longer stored nickname is shown
			// in full and only later edits are capped at 30 characters.
			nickNameEdit.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(30)
			});
			setGender(userInfo.getSexual());
			ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(this, avatarView, userInfo.getMidAvatar(), R.drawable.img_head_gray);
			ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(this, bgView, userInfo.getBgpic(), R.drawable.bg_user_top);
			if (!TextUtils.isEmpty(userInfo.getProfile())) {
				bioEdit.setText(userInfo.getProfile());
			}

			if (!TextUtils.isEmpty(userInfo.getCity())) {
				cityNameView.setText(userInfo.getCity());
			}

			if(userInfo.getBirthdate()>0){
				// Birth dates are kept in seconds and formatted in milliseconds, so 86400 becomes
				// 86400000 before formatting; zero or negative values leave the field untouched.
				birthTimeView.setText(TimeUtils.formatTimestamp(userInfo.getBirthdate() * 1000, "dd-MM-yyyy"));
			}
		}
	}

	private void showNickNameError(String name) {
		if (TextUtils.isEmpty(name)) {
			nickNameLayout.setError(getString(R.string.nick_name_cant_empty));
			nickNameLayout.setErrorEnabled(true);
		} else {
			nickNameLayout.setError("");
			nickNameLayout.setErrorEnabled(false);
		}
	}

	private void initData() {
		profilePresenter = new ProfilePresenter(this);
		nickNamePresenter = new NicknameCheckPresenter(this);

		// A missing extra ends the screen, and the return skips reading nickname and gender from
		// null.
		userInfo = getIntent().getParcelableExtra("userInfo");
		if (userInfo == null) {
			finish();
			return;
		}
		originalNickName = userInfo.getNickname();
		originalGender = userInfo.getSexual();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivAvatar:
				pickAvatar();
				break;
			case R.id.ivUserTop:
				pickBackground();
				break;
			case R.id.btnSave:
				saveProfile();
				break;
			case R.id.city:
				FragmentNavigator cityNavigator = ServiceLocator.get(FragmentNavigator.class);
				FragmentNavigator.Options2 cityOptions = new FragmentNavigator.Options2();
				// 102 is also the request code that onActivityResult handles as the city result.
				cityOptions.enterAnim = 102;
				cityNavigator.open(EditProfileActivity.this, CitySearchFragment.newInstance(getReferer()), getReferer(), cityOptions);
				new FeedReporter().reportEditUserCityClick(getReferer());
				break;

			case R.id.birth:

				DatePickerHelper datePickerHelper = new DatePickerHelper();
				datePickerHelper.showDatePicker(getContext(), new DatePickerHelper.DateSelectListener() {
					@Override
					public void onDateSelected(long time) {
						// The picker can report after the activity has started finishing, so late
						// selections are ignored.
						if (isFinishing()) {
							return;
						}

						// The flag sent is true when the picked date falls on the same day as the
						// stored one, both compared in milliseconds.
						new FeedReporter().reportSelectBirthDate(getReferer(), !(AppUtils.isDifferentDay(EditProfileActivity.this.userInfo.getBirthdate() * 1000, time)));
						if (userInfo != null) {
							// The picker gives milliseconds; integer division truncates to
							// seconds, so 86400500 becomes 86400.
							userInfo.setBirthdate(time/1000);
						}
						birthTimeView.setText(TimeUtils.formatTimestamp(time, "dd-MM-yyyy"));
					}
				}, userInfo.getBirthdate()*1000);

				new FeedReporter().reportEditUserBirthClick(getReferer());

				break;
		}
	}

	public void pickAvatar() {

		MediaPublishView.MediaLauncher mediaLauncher = ServiceLocator.get(MediaPublishView.MediaLauncher.class);
		SelectConfig selectConfig = new SelectConfig.Builder()
				.setCameraFirst(true)
				.setDirectReturn(true)
				.setQuality(1)
				.setMaxSize(1)
				.setCropWidth(400)
				.setCropHeight(400)
				.setShowDuration(false)
				.build();
		MediaPublishView mediaPublishView = mediaLauncher.start(getReferer(), selectConfig, null);

		FragmentNavigator.Options2 options2 = new FragmentNavigator.Options2();
		options2.tag = getResources().getString(R.string.select_image);
		// 1004 is the same number onActivityResult handles as the avatar result.
		options2.enterAnim = 1004;
		options2.addToBackStack = true;
		FragmentNavigator navigator = ServiceLocator.get(FragmentNavigator.class);
		navigator.open(EditProfileActivity.this, mediaPublishView.getFragment(), getReferer(), options2);
		new FeedReporter().reportPictureChangeClick(getReferer());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 1004: avatar picker, 101: background picker, 102: city picker
			switch (requestCode){
				case 1004:
					// An OK result without media ends handling early, leaving the previous pick in
					// place.
					LocalMedia localMedia = data.getParcelableExtra("extra_result_media");
					if (localMedia == null) {
						return;
					}
					mediaSource = localMedia.getSource();
					avatarPath = localMedia.getPath();
					ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(this, avatarView, avatarPath, R.drawable.img_head_gray);
					break;

				case 101:
					LocalMedia bgMedia = data.getParcelableExtra("extra_result_media");
					if (bgMedia == null) {
						return;
					}
					mediaSource = bgMedia.getSource();
					bgPath = bgMedia.getPath();
					ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(this, bgView, bgPath, R.drawable.bg_user_top);
					break;

				case 102:
					String city = data.getStringExtra("city");
					new FeedReporter().reportSelectCity(getReferer(), TextUtils.equals(city, userInfo.getCity()));
					cityNameView.setText(city);
					if (userInfo != null) {
						userInfo.setCity(city);
					}
					break;
			}

		}
	}


	public void pickBackground() {

		MediaPublishView.MediaLauncher mediaLauncher = ServiceLocator.get(MediaPublishView.MediaLauncher.class);
		SelectConfig selectConfig = new SelectConfig.Builder()
				.setCameraFirst(true)
				.setDirectReturn(true)
				.setQuality(9)
				.setMaxSize(5)
				.setCropWidth(720)
				.setCropHeight(400)
				.setShowDuration(false)
				.build();
		MediaPublishView mediaPublishView = mediaLauncher.start(getReferer(), selectConfig, null);

		FragmentNavigator.Options2 options2 = new FragmentNavigator.Options2();
		options2.tag = getResources().getString(R.string.select_image);
		// 101 is the same number onActivityResult handles as the background result.
		options2.enterAnim = 101;
		options2.addToBackStack = true;
		FragmentNavigator navigator = ServiceLocator.get(FragmentNavigator.class);
		navigator.open(EditProfileActivity.this, mediaPublishView.getFragment(), getReferer(), options2);
		// Reports the background click together with the login identity type and the referer.
		StatisticsReporter.getHost("edit_user_bg_click").put("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType()).put("referer", getReferer()).report();
	}

	/**
	 * Trimmed, so a name of only spaces counts as empty and fails the save check.
	 */
	private String getNickName() {
		return nickNameEdit.getText().toString().trim();
	}

	private void saveProfile() {
		if (saving) {
			return;
		}
		String newName = getNickName();

		if (TextUtils.isEmpty(newName)) {
			showNickNameError(newName);
			return;
		}

		saving = true;
		// Cancels a pending debounced check so it cannot send a second nickname request while the
		// save is running.
		nickNameEdit.removeCallbacks(nickNameCheckTask);
		showLoadingDialog();
		// An unchanged nickname is saved directly; a changed one is checked first
		if (newName.equals(originalNickName)) {
			profilePresenter.saveProfile(avatarPath, bgPath, newName, getGender(),
					bioEdit.getText().toString().trim(), userInfo.getBirthdate(), userInfo.getCity());
		} else {
			nickNamePresenter.updateNickname(newName);
		}
	}

	private void setGender(int gender) {
		// Codes 1 and 2 map to the male and female buttons; any other value clears the selection.
		int id = 0;
		if (gender == 1) {
			id = R.id.rbMale;
		} else if (gender == 2) {
			id = R.id.rbFemale;
		}

		if (id > 0) {
			genderGroup.check(id);
		} else {
			genderGroup.clearCheck();
		}
	}

	/**
	 * Reverse of setGender: no selection or an unknown button gives 0.
	 */
	private int getGender() {
		int id = genderGroup.getCheckedRadioButtonId();
		int gender = 0;
		if (id == R.id.rbMale) {
			gender = 1;
		} else if (id == R.id.rbFemale) {
			gender = 2;
		}

		return gender;
	}

	@Override
	public void onProfileSaved() {
		hideLoadingDialog();
		// Lets onBackPressedSupport skip the unsaved-changes dialog so this back press leaves the
		// screen.
		exitConfirmed = true;
		onBackPressed();
		new FeedReporter().reportProfileSave(getReferer());
	}

	@Override
	public void onBackgroundUploaded() {
		// After upload, later save calls pass an empty path instead of the already uploaded file.
		this.bgPath = "";
	}

	@Override
	public void showToast(String msg) {
		hideLoadingDialog();
		saving = false;
		if (!TextUtils.isEmpty(msg)) {
			com.kk.taurus.playerbase.log.PLog.w("EditProfile", msg);
			ToastUtils.showShortAsync(msg);
		} else {
			ToastUtils.showLongAsync(R.string.load_failed);
		}
	}

	@Override
	public void showError(String errorMsg) {
		if (TextUtils.isEmpty(errorMsg)) {
			ToastUtils.showLongAsync(R.string.load_failed);
		} else {
			ToastUtils.showShortAsync(errorMsg);
		}
		hideLoadingDialog();
		saving = false;
	}

	@Override
	public void onAvatarUploaded() {
		// Clearing the path also means the back prompt no longer counts the avatar as an unsaved
		// change.
		this.avatarPath = "";
		new FeedReporter().reportPictureChangeSave(getReferer(), mediaSource);
	}

	@Override
	public void onNicknameRequestFailed() {
		// Passing null makes showError show the generic failure text and reset the save state.
		this.showError(null);
	}

	@Override
	public void showNicknameResult(String name, boolean available, String errorMsg) {
		// The button follows every result, including stale ones, because this runs before the name
		// comparison.
		saveButton.setEnabled(available);

		// A result for a name that no longer matches the field is stale. It is dropped, and any
		// pending save waits for its own result.
		if (!getNickName().equals(name)) {
			return;
		}
		if (!available) {
			if (TextUtils.isEmpty(errorMsg)) {
				nickNameLayout.setError(getString(R.string.nick_name_invalid));
			} else {
				nickNameLayout.setError(errorMsg);
			}
			nickNameLayout.setErrorEnabled(true);
			hideLoadingDialog();
			saving = false;
		} else if (available && saving) {
			profilePresenter.saveProfile(avatarPath, bgPath, getNickName(), getGender(), bioEdit.getText().toString()
					.trim(), userInfo.getBirthdate(), userInfo.getCity());
		}
	}

	// Checks the nickname one second after typing stops
	private void scheduleNickNameCheck() {
		nickNameEdit.removeCallbacks(nickNameCheckTask);
		nickNameEdit.postDelayed(nickNameCheckTask, 1000);
	}

	/**
	 * Runs on nickNameEdit's handler; checking the user's own current name against the server is
	 * skipped, and only the button is re-enabled.
	 */
	private Runnable nickNameCheckTask = new Runnable() {
		@Override
		public void run() {
			String name = getNickName();
			if (name.equals(originalNickName)) {
				saveButton.setEnabled(true);
			} else {
				nickNamePresenter.updateNickname(name);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removed so a queued check cannot run against a destroyed screen.
		nickNameEdit.removeCallbacks(nickNameCheckTask);
		super.onDestroy();
	}

	private boolean exitConfirmed;

	@Override
	public void onBackPressedSupport() {

		if (!exitConfirmed) {
			String nickName = getNickName();
			// The prompt only appears for a picked avatar, a changed nickname or a changed gender.
			if (!TextUtils.isEmpty(avatarPath) || !nickName.equals(originalNickName) || originalGender != getGender()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.save_updates)
						.setPositiveButton(R.string.save, (dialog, which) ->onSaveDialog(dialog ,which))
						.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelDialog(dialog,which))
						.show();
				return;
			}
		}

		super.onBackPressedSupport();
	}

	private void onSaveDialog(DialogInterface dialog, int which) {
		// Starts the save; the screen closes only later through onProfileSaved.
		saveProfile();
	}
	private void onCancelDialog(DialogInterface dialog, int which) {
		// Discards changes by marking the exit confirmed before repeating the back press.
		exitConfirmed = true;
		onBackPressed();
	}


	@Override
	public String getRefererSuffix() {
		return "prf";
	}
}
