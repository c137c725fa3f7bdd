/*
 * Shows and edits three user settings kept in the shared "SkiApp" preferences: the nickname, the
 * usual ski gear and a yes/no help-us flag. It also sends the remaining rows to other screens or
 * SDK services. onCreate inflates the layout, wires the clickable views to this activity through
 * initView, then fills the labels from preferences. Each edit commits the preference synchronously
 * through PreferenceUtils.save and then sets the matching label, so the screen and storage stay in
 * step.
 */
package cn.zaldanix.ski;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldanix.ski.common.PreferenceUtils;
import cn.zaldanix.ski.utils.Ut;

import com.umeng.fb.UMFeedbackService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class SkiSetActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set in onCreate and read by every settings branch of onClick; clicks are dispatched on the
	 * main thread, so none can arrive before onCreate has assigned it.
	 */
	private SharedPreferences mPreferences;
	private TextView nickname;
	private TextView oftenUse;
	private TextView feedback;
	private TextView recommendApp;
	private TextView isAllowHelpUs;
	private TextView shareCenter;
	private TextView aboutUs;
	private RelativeLayout rl_nickname;
	private RelativeLayout rl_oftenUse;
	private RelativeLayout rl_isAllowHelpUs;
	/**
	 * Log tag passed to Ut.dd in the gear dialog.
	 */
	private String TAG = SkiSetActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ski_set);
		// Must run before the setText calls below, because it assigns the TextView fields they
		// write to.
		initView();
		mPreferences = PreferenceUtils.getCodePreferences(this);
		nickname.setText(mPreferences.getString(PreferenceUtils.NICKNAME, "匿名"));
		// The gear and help-us defaults here match the defaults onClick reads, so an unset key is
		// shown and toggled the same way.
		oftenUse.setText(mPreferences.getString(PreferenceUtils.OFTENUSETOOL,
				"单板"));
		isAllowHelpUs.setText(mPreferences.getString(PreferenceUtils.ISALLHELPUS,
				"是"));

	}

	/**
	 * The nickname, gear and help-us settings listen on their whole RelativeLayout row, while the
	 * other four entries listen on the TextView itself, which is why onClick switches on both
	 * kinds of id.
	 */
	private void initView() {
		nickname = (TextView) findViewById(R.id.nickname);
		oftenUse = (TextView) findViewById(R.id.oftenUse);
		feedback = (TextView) findViewById(R.id.feedback);
		recommendApp = (TextView) findViewById(R.id.recommendApp);
		isAllowHelpUs = (TextView) findViewById(R.id.isAllowHelpUs);
		shareCenter = (TextView) findViewById(R.id.shareCenter);
		aboutUs = (TextView) findViewById(R.id.aboutUs);

		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_oftenUse = (RelativeLayout) findViewById(R.id.rl_oftenUse);
		rl_isAllowHelpUs = (RelativeLayout) findViewById(R.id.rl_isAllowHelpUs);
		
		rl_nickname.setOnClickListener(this);
		rl_oftenUse.setOnClickListener(this);
		recommendApp.setOnClickListener(this);
		feedback.setOnClickListener(this);
		rl_isAllowHelpUs.setOnClickListener(this);
		shareCenter.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {
		// Ids that initView did not register fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.recommendApp:
			
			startActivity(new Intent(this,AppRecommend.class));
			break;
		case R.id.rl_isAllowHelpUs:
			// Flips the stored flag: "是" becomes "否", and any other value becomes "是". A missing
			// key reads as "是", so the first tap stores "否".
			if(mPreferences.getString(PreferenceUtils.ISALLHELPUS, "是").equals("是")){
				isAllowHelpUs.setText("否");
				PreferenceUtils.save(mPreferences.edit().putString(
						PreferenceUtils.ISALLHELPUS, "否"));
			}else{
				isAllowHelpUs.setText("是");
				PreferenceUtils.save(mPreferences.edit().putString(
						PreferenceUtils.ISALLHELPUS, "是"));
			}
			
			break;
		case R.id.rl_oftenUse:
			// Maps the stored gear to the preselected index: "单板" gives 0 and anything else gives
			// 1. An unset key counts as "单板", so item 0 starts checked.
			int whichitem=mPreferences.getString(PreferenceUtils.OFTENUSETOOL, "单板").equals("单板")?0:1;
			new AlertDialog.Builder(this)
					.setTitle("请选择习惯雪具")
					.setSingleChoiceItems(
							new String[] { "单板", "双板" },whichitem,
							new DialogInterface.OnClickListener() {
								// Saves and relabels as soon as an item is tapped, while the
								// dialog stays open; which is the index into the two-item array (0
								// gives "单板", 1 gives "双板").
								public void onClick(DialogInterface dialog,
										int which) {
									Ut.dd(TAG, which+"");
									PreferenceUtils.save(mPreferences.edit()
											.putString(
													PreferenceUtils.OFTENUSETOOL, which == 0?"单板":"双板"));
									oftenUse.setText(which == 0?"单板":"双板");
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// Only dismisses, because the choice was already committed when
								// the item was tapped.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case R.id.rl_nickname:
			// Declared final so the OK listener can read it; it is prefilled with the stored
			// nickname or "", not the "匿名" shown on an unset label.
			final EditText etNickName=new EditText(this);
			etNickName.setSingleLine();
			etNickName.setHint("昵称");
			etNickName.setText(mPreferences.getString(PreferenceUtils.NICKNAME, ""));
			// Cancel has a null listener, so it dismisses without saving.
			new AlertDialog.Builder(this)
					.setTitle("请输入您的昵称")
					.setIcon(android.R.drawable.ic_dialog_info).setView(etNickName)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty entry is stored as "", and since the key then exists, later
							// launches show an empty label instead of "匿名".
							PreferenceUtils.save(mPreferences.edit()
									.putString(PreferenceUtils.NICKNAME, etNickName.getText()+""));
							nickname.setText(etNickName.getText()+"");
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.feedback:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.shareCenter:
			// Builds a new config on each click that limits the user center to the two listed
			// share platforms, then opens it.
			final UMSocialService mController = UMServiceFactory.getUMSocialService("Android",RequestType.SOCIAL);
			SocializeConfig config = new SocializeConfig();
			config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
			mController.setConfig(config);
			mController.openUserCenter(this,false);
			break;
		case R.id.aboutUs:
			startActivity(new Intent(this,About.class));
			break;
		default:
			break;
		}
	}


}
