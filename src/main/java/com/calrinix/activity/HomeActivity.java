/*
 * Hosts three child activities (film, about, download) in a TabHost and switches between them from
 * the bottom RadioGroup, fading the old tab view out and the new one in. onCreate must run
 * findView before setButtonStatus, because setButtonStatus reads the static radio buttons. It must
 * also run prepareIntent before setupIntent, which passes those intents as tab content.
 * ConfigUtil.IS_LINKED decides, through setButtonStatus, whether the film tab is shown. Other
 * classes can re-run that check by sending any message to the static mHandler, and SetActivity
 * selects a tab by checking the static radio buttons directly.
 */
package com.calrinix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrinix.R;
import com.calrinix.beans.ResponseData;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.NetProperty;

import org.json.JSONException;

/**
 * 主界面
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseTabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	// tag标志
	private static String TAG = "MainTabAcitvity";
	private TabHost mTabHost;
	/**
	 * Null until onCreate runs; every message, whatever its what value, only re-runs
	 * setButtonStatus.
	 */
	public static Handler mHandler = null;
	public Context context;
	public static HomeActivity homeActivity;
	public static HomeActivity getInstance() {
		return homeActivity;
	}
	/**
	 * The constructor stores the instance, so getInstance returns the most recently constructed
	 * HomeActivity, possibly before its onCreate has run.
	 */
	public HomeActivity() {
		homeActivity = HomeActivity.this;
	}
	// 底部导航栏
	public RadioGroup mainTab_radiogroup;
	// 电影,关于,下载
	public static RadioButton radio_about, radio_down, radio_film;
	public TextView badge; // 红点标记
	// intent
	
	private Intent mFilmTab, mAboutTab, mDownTab;
	// tag标识
	private String TAB_TAG_Film = "tab_tag_film";
	private String TAB_TAG_About = "tab_tag_about";
	private String TAB_TAG_Down = "tab_tag_Down";
	private View newView;
	int i=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		this.context = this;
		// 取得TabHost对象
		mTabHost = getTabHost();
		// 底部菜单
		mainTab_radiogroup = (RadioGroup) this.findViewById(R.id.main_tabs);
		// Registered before setButtonStatus and the no-network check, so their setChecked calls
		// already switch the tab through onCheckedChanged.
		mainTab_radiogroup.setOnCheckedChangeListener(this);

		findView();
		prepareIntent();
		setupIntent();
		setButtonStatus();
		
		/**
		 *	收到消息时刷新按键状态
		 */
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				setButtonStatus();
			}
		};
		
		// When getAPNType reports -1, the download tab is opened at start.
		if(NetProperty.getAPNType(getApplicationContext()) == -1) //无网络
		{
			radio_down.setChecked(true);
		}
		
	}
	
	/**
	 *	设置按键的状态
	 */
	private void setButtonStatus() {
		
		// When linked, the labels are restored only if the film button is hidden, so repeated
		// refreshes in the linked state change nothing; when not linked, the film button is hidden
		// and the download tab is forced with the offline labels.
		if(ConfigUtil.IS_LINKED)
		{
			if(radio_film.getVisibility() != View.VISIBLE)
			{
				radio_film.setVisibility(View.VISIBLE);
				radio_down.setText("下载");
				radio_about.setText("关于");
			}
		}
		else
		{
			radio_film.setVisibility(View.GONE);
			radio_down.setChecked(true);
			radio_down.setText("我的缓存");
			radio_about.setText("院线介绍");
		}
	}


	/**
	 * 实例化控件
	 */
	private void findView() {
		radio_film = (RadioButton) findViewById(R.id.rb_film);
		radio_about = (RadioButton) findViewById(R.id.rb_about);
		radio_down = (RadioButton) findViewById(R.id.rb_down);
		badge = (TextView) findViewById(R.id.badge);
	}

	/**
	 * 为导航页签准备intent
	 */
	private void prepareIntent() {
		mFilmTab = new Intent(this, FilmActivity.class);
		mAboutTab = new Intent(this, AboutActivity.class);
		mDownTab = new Intent(this, DownManageActivity.class);
	}

	/**
	 * 配置导航页签参数
	 * 
	 */
	private void setupIntent() {
		mTabHost.addTab(buildTabSpec(TAB_TAG_Film, R.string.app_name, R.drawable.film_normal, mFilmTab)); // 电影
		mTabHost.addTab(buildTabSpec(TAB_TAG_About, R.string.app_name, R.drawable.find_normal, mAboutTab)); // 关于
		mTabHost.addTab(buildTabSpec(TAB_TAG_Down, R.string.app_name, R.drawable.down_normal, mDownTab)); // 下载
	}

	/**
	 * 底部类别监听事件
	 */

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mTabHost.getCurrentTab();
		// Captured before switching so the outgoing view can be faded out.
		View oldView = mTabHost.getCurrentView();
		newView = null;
		switch (checkedId) {
		case R.id.rb_film:
			mTabHost.setCurrentTabByTag(TAB_TAG_Film);
			newView = mTabHost.getCurrentView();
			break;
		case R.id.rb_about:
			mTabHost.setCurrentTabByTag(TAB_TAG_About);
			newView = mTabHost.getCurrentView();
			break;
		case R.id.rb_down:
			mTabHost.setCurrentTabByTag(TAB_TAG_Down);
			newView = mTabHost.getCurrentView();
			break;
		}
		// If either view is missing, for example when checkedId matches none of the three buttons
		// and newView stays null, LoginActivity is started instead of animating.
		if (newView != null && oldView != null) {
			allyToAnimation(oldView, 0, 0, false);
			allyToAnimation(newView, 0, 0, true);
		} else {
			activateActivity();
		}
	}

	/**
	 * 动画切换
	 */
	public void allyToAnimation(View view, int time, int delaytime, boolean fadeIn) {
		// Picks the fade-in or fade-out resource from fadeIn, loading a fresh animation on each
		// call.
		Animation animation = null;
		if (fadeIn) {
			animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.abc_fade_in);
		} else {
			animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.abc_fade_out);
		}
		view.startAnimation(animation);
	}

	/**
	 * 状态监听
	 * 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1, 2 and 3 select the film, about and download buttons, which in turn
		// switch tabs; any other code changes nothing.
		switch (requestCode) {
		case 1:
			radio_film.setChecked(true);
			break;
		case 2:
			radio_about.setChecked(true);
			break;
		case 3:
			radio_down.setChecked(true);
			break;
		}
	}

	/**
	 * activity激活
	 */
	private void activateActivity() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * 创建TabSpec
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		// Every tab passes R.string.app_name as its label, so the three indicators differ only by
		// icon and tag.
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}
	
	@Override
	public void onClick(View v){
		
	}

	@Override
	public void baseInBackExecute(ResponseData data) throws JSONException {
		
	}

	@Override
	public void basePostExecute(ResponseData data) {
		
	}
}
