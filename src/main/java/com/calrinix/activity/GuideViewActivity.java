/*
 * Runs the first-launch banner guide. init requests the banner list and starts a timer, and
 * baseInBackExecute turns the response into image URLs. basePostExecute then either builds a
 * ViewPager with one page and one dot per URL or goes straight to HomeActivity. Timer ticks become
 * SETITEM messages that advance the pager on the main thread. When the pager comes to rest on its
 * last page, the handler calls release, which marks the guide as seen, stops the timer and opens
 * HomeActivity.
 */
package com.calrinix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.calrinix.R;
import com.calrinix.beans.ResponseData;
import com.calrinix.utils.ConfigUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideViewActivity extends BaseActivity {
	private static final String TAG = "GuideViewActivity";
	
	private ViewPager viewPager; // android-support-v4中的滑动组件  
	private List<ImageView> imageViewsList; // 滑动的图片集合  
	private static final int IMAGE_COUNT = 5;
	private static final int TIME_INTERVAL = 5;
	private static final boolean isAutoPlay = true;
    /**
     * Shared by the handler and onPageSelected, so auto-advance carries on from the page the user
     * picked.
     */
    private int currentItem  = 0; // 当前图片的索引号   
    private String[] imageUrls;
    // 定时任务   
    private ScheduledExecutorService scheduledExecutorService;
    ViewGroup vg;
	private Context context;
	private List<View> dotViewsList;
	
	@Override
	protected void init() {
		setContentView(R.layout.guide_yang);
		context = GuideViewActivity.this;
		vg = (LinearLayout) this.findViewById(R.id.guide);
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		
		startListThread("http://manage.guide-banner.example/Api/App/banner.json", null, null);
	    // The timer starts at once, before the banner list arrives.
	    startPlay();
	}
	private final int SETITEM = 0;
	private final int ISOVER = 1;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 循环播放
			case SETITEM:
				// The page is changed on the main thread. The timer thread only posts SETITEM.
				// The index wraps modulo the page count, so 5 pages cycle 0 to 4 and back to 0;
				// a tick before the pager exists is skipped.
				if (viewPager != null) {
					currentItem = (currentItem + 1) % imageViewsList.size();
					viewPager.setCurrentItem(currentItem);
				}
				break;
			case ISOVER:
				release();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void baseInBackExecute(ResponseData resp)  {
		// Each entry of "banners" is a relative path joined to ConfigUtil.home_url, so "a.jpg"
		// becomes home_url + "a.jpg"; a non-success status leaves imageUrls as it was.
		boolean success = "success".equals(resp.getStatus());
		try {
			if (success) {
				JSONObject json = new JSONObject(resp.getData());
				JSONArray ja = json.getJSONArray("banners");
					imageUrls = new String[ja.length()];
						for (int i=0;i<ja.length();i++) {
							Log.d(TAG, "ja--" + ja.getString(i));
							imageUrls[i] = ConfigUtil.home_url+ja.getString(i);
						}
			} 
		} catch (Exception e) {
			// A parse failure leaves no banners: basePostExecute then goes Home through initUI,
			// once and on the main thread.
			imageUrls = null;
		}
	}

	@Override
	public void basePostExecute(ResponseData resp) {
		// A non-success status skips the guide; initUI also skips it when no URL was parsed.
		if ("success".equals(resp.getStatus())) {
			initUI(context);
		} else {
			release();
		}
	}
	
	/**
	 * 开始轮播图切换  
	 */
	private void startPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
        // The first tick comes after 5 seconds, then one every 4 seconds at a fixed rate.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 5, 4, TimeUnit.SECONDS);
    }  
	
    /** 
     * 停止图片轮换 
     */  
    private void stopPlay(){  
        // shutdown stops further ticks and may be called more than once, as release and onDestroy
        // both do.
        scheduledExecutorService.shutdown();  
    }  

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back before the last page: the timer stops with the screen
		stopPlay();
	}
	 
	/**
	 * 初始化相关Data
	 */
	private void initUI(Context context) {
		// 没有轮播图时直接进入首页
		if (imageUrls == null || imageUrls.length == 0) {
				release();
				return;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		// With a non-null root, inflate attaches guide_view to vg and returns vg, so the lookups
		// below search the whole guide container.
		View gd_view = inflater.inflate(R.layout.guide_view, vg);
		LinearLayout dotLayout  = (LinearLayout) gd_view.findViewById(R.id.dotLayout);
		dotLayout.removeAllViews();
       // Pages and dots are added in the same order, one each per URL, so a page index is also its
       // dot index.
       for (int i = 0; i < imageUrls.length; i++) {  
    	   // 默认启动引导页-消息轮播图
    	   ImageView view = new ImageView(context); 
           if(i == 0) {
        	   view.setBackgroundResource(R.drawable.film_press);
           }
           view.setScaleType(ImageView.ScaleType.FIT_XY);  
           imageViewsList.add(view);
           //指示点
           ImageView dotView = new ImageView(context);  
           LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		   LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
           params.leftMargin = 4;  
           params.rightMargin = 4;
           dotLayout.addView(dotView, params);  
           dotViewsList.add(dotView);  
       }  
       viewPager = (ViewPager) gd_view.findViewById(R.id.viewPager); 
       viewPager.setFocusable(true);
       viewPager.setAdapter(new MyPagerAdapter());  
       viewPager.setOnPageChangeListener(new MyPageChangeListener()); 
    }
	
	// 解除图片drawable的回调引用
	private void destoryBitmaps() {
		// release can run before initUI has built any pages, so drawables are visited only when
		// there is a page for every URL.
		if (imageUrls != null && imageViewsList.size() >= imageUrls.length) {
			for (int i = 0; i < imageUrls.length; i++) {
				Log.e(TAG, "销毁图片："+i);
				ImageView imageView = imageViewsList.get(i);
				Drawable drawable = imageView.getDrawable();
				if (drawable != null) {// 解除drawable对view的引用
					drawable.setCallback(null);
				}
			}
		}
	}
	
	private void release() {
		// Saves isFirstIn as false synchronously before leaving.
		sp_userinfo.edit().putBoolean("isFirstIn", false).commit();
		stopPlay();
		destoryBitmaps();
		Intent intent = new Intent(GuideViewActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Pages are the prebuilt ImageViews in imageViewsList, so the page count equals the URL count.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		/**预加载图片*/
		@Override
		public Object instantiateItem(View container, int position) {
			// Glide reloads the image each time the page is instantiated; an empty URL leaves only
			// the view's background.
			ImageView iv = imageViewsList.get(position);
			if (!TextUtils.isEmpty(imageUrls[position])) {
				Glide.with(context).load(imageUrls[position]).centerCrop()
						.placeholder(R.drawable.default_load).crossFade().into(iv);
				
			}
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Shadows the class constant of the same name and tracks only whether the last scroll was
         * a drag or a settle.
         */
        boolean isAutoPlay= false;
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
				// 当前为最后一张时结束引导
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
					handler.sendEmptyMessage(ISOVER);
				} 
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// The selected dot gets tab_1 and every other dot tab_2.
			currentItem = pos;
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					dotViewsList.get(pos).setBackgroundResource(R.drawable.tab_1);
				} else {
					dotViewsList.get(i).setBackgroundResource(R.drawable.tab_2);
				}
			}
		}
	}
	
	// 翻页
	private class SlideShowTask implements Runnable {  
        @Override  
        public void run() {  
            // Runs on the executor's thread and only sends SETITEM to the handler.
            handler.obtainMessage(SETITEM).sendToTarget();  
        }  
    }  
}
