/*
 * Plays one video on a SurfaceView with MediaPlayer. The FileInfo comes from the launching intent,
 * and its local path is used in preference to its network URL. Surface creation starts loading,
 * and worker threads report back through the main-thread Handler: errors, start, seek-bar ticks
 * and control hiding. PlayMovieT resets and prepares the shared player off the UI thread, then
 * videoPreparedL starts it and a 100 ms seek-bar refresh loop. Drags on the surface change
 * brightness on the left half, volume on the right half, or seek when horizontal. The back key
 * returns a result code telling whether playback reached the end mark. mediaPlayer, postSize and
 * flag are shared by the UI thread, worker threads and listener callbacks.
 */
package com.calrinix.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrinix.R;
import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.player.BatteryView;
import com.calrinix.player.DensityUtil;
import com.calrinix.player.LightnessController;
import com.calrinix.player.VolumnController;
import com.calrinix.tasks.SoapAsyncTask;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.FileHelper;
import com.calrinix.utils.ToastUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

import org.ksoap2.serialization.SoapObject;

//实现 电池电量监听，系统时间监听

public class PlayerActivity extends Activity implements View.OnClickListener,SoapAsyncTask.OnTaskListener{


	/**
	 * Message codes handled by mHandler.handleMessage; every code here and below must stay
	 * distinct, since the switch picks the case by value.
	 */
	private static final int ALERTINFO = 4;
	private static final int VIDEO_CACHE_FINISH = 3;

	private TextView systemtime;// 系统时间textview
	private BatteryView systembattery;//系统电池batteryview
	private ImageView playBtn;
	private SeekBar seekbar;
	private TextView playtime;
	private TextView totaltime;
	/**
	 * Delay in ms before hideRunnable hides the controls again after showOrHide shows them.
	 */
	private static final int HIDE_TIME = 5000;
	private static final int NETWORK_PARSE_ERROR =0;//网络视频地址错误
	private static final int VIDEO_FILE_ERROR = 1;//本地文件卡，地址错误，找不到文件
	private static final int VIDEO_STATE_BEGIN =2;//首次缓存成功，可以进行播放
	private static final int VIDEO_UPDATE_SEEKBAR = 5;//更新进度条
	private static final int HIDE_TOP_BOTTOM = 6;
	private static final int VIDEO_BEGIN_PLAY = 7;

	private String url;
	private ProgressBar loadingVideoV;// 视频加载
	private MediaPlayer mediaPlayer;// 媒体播放器
	private SurfaceView videoSurfaceView;// surfaceview承载视频显示
	private ImageView backBtn;
	/**
	 * Playback position in ms to resume from. It is set on pause, when the surface is destroyed
	 * while playing, and when switching to the cached file. playMediaMethod(int) resumes from it
	 * whenever it is above 0.
	 */
	private int postSize = 0;
	/**
	 * Size of the video area in px. It is the split line for the touch gestures and the divisor in
	 * the seek and volume scaling, so it must be set before any drag arrives.
	 */
	private int width;
	private int height;

	private RelativeLayout top; // top options const
	private RelativeLayout bottom;// bottom options const
	private RelativeLayout rLayout;

	// 外部传过来的fileInfo对象
	private FileInfo pFileInfo;
	private ThreadDAOImpl mDB;
	/**
	 * True while a seek-bar refresh chain is considered running. The play button starts a new
	 * chain only when this is false, for example after completion.
	 */
	private boolean flag = true;
	private boolean endCache = false;
	private Context context;
	Timer timer = new Timer();
	private AudioManager mAudioManager;
	/**
	 * For local files surfaceCreated sets both sizes to the file length, so the computed cache
	 * percentage is 100.
	 */
	private long mediaLength = 0;
	private long readSize = 0;

	private int start = 0;
	private int end = 0;// 指定截取片段的起点和终点
	/**
	 * Whether the previous tick was at or past the end mark, so ALERTINFO fires only when the mark
	 * is crossed.
	 */
	private boolean pastEnd = false;

	private static String TAG = "PlayerActivity";
	//电池监听广播，数值变化及时更新
	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			//获取当前电量
			if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
				// Example: level 45 with scale 50 gives 45*100/50 = 90 percent; a missing scale
				// defaults to 100, so a missing level reads as 0 percent.
				int level = intent.getIntExtra("level", 0);
				//电量的总刻度
				int scale = intent.getIntExtra("scale", 100);
				//把它转成百分比
				int power = (level*100)/scale;
				Log.d("Deom", "电池电量：:"+power);
				systembattery.setPower(power);
			}
			// TIME_TICK arrives once a minute. Minutes are padded to two digits and hours are not,
			// so 9 h 5 min shows as 9:05.
			if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
				Calendar ca = Calendar.getInstance();
				int hour = ca.get(Calendar.HOUR_OF_DAY);
				int minute = ca.get(Calendar.MINUTE);
				if(minute < 10){
					systemtime.setText(hour+":0"+minute);
				}else{
					systemtime.setText(hour+":"+minute);
				}
			}
		}
	};


	/**
	 * Updated by the buffering listener and copied to the seek bar's secondary progress on each
	 * tick, so it lines up with playback only if the seek bar max is 100.
	 */
	private int mCurrentBufferPercentage = 0;//缓冲百分比

	/**
	 * Posts VIDEO_STATE_BEGIN from a background thread, so network playback starts through the
	 * same handler path as local files.
	 */
	class CacheNetFileR implements Runnable {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(VIDEO_STATE_BEGIN);
		}
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper; worker
	 * threads send messages here instead of touching views directly.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_PARSE_ERROR:
				ToastUtil.showToast("网络连接错误,不能完成播放!");
				loadingVideoV.setVisibility(View.GONE);
				break;
			case VIDEO_FILE_ERROR:
				ToastUtil.showToast("视频文件错误,不能完成播放!");
				loadingVideoV.setVisibility(View.GONE);
				break;
			case VIDEO_STATE_BEGIN:
					// start is in seconds, so start 90 asks for a 90000 ms jump. playMediaMethod
					// ignores the jump when postSize is above 0.
					playMediaMethod(start*1000);
					 playBtn.setEnabled(true);
					 playBtn.setImageResource(R.drawable.video_btn_on);

					 videoSurfaceView.setEnabled(true);
				break;
			case VIDEO_CACHE_FINISH:
				ToastUtil.showToast("视频已经缓存完毕,为保证播放的流畅性,正在切换成本地文件播放!");
				// Saves the current position first, because the no-argument overload passes 0 and
				// only postSize carries the resume point across the player reset.
				postSize = mediaPlayer.getCurrentPosition();
				playMediaMethod();
				break;
			case ALERTINFO:
				ToastUtil.showToast("已经播放到片尾!");
				break;
			case VIDEO_UPDATE_SEEKBAR:
				// Once the player has been released, the tick clears flag and skips all view
				// updates.
				if (mediaPlayer == null) {
					flag = false;
					break;
				}
				double cachepercent = (readSize * 100D / mediaLength * 1D);
				String s = String.format("已缓存:[%.2f%%]", cachepercent);

				if (mediaPlayer.isPlaying()) {
					flag = true;
					int position = mediaPlayer.getCurrentPosition();
					int mMax = mediaPlayer.getDuration();

					int sMax = seekbar.getMax();
					// 显示缓冲进度
					seekbar.setSecondaryProgress(mCurrentBufferPercentage);

					// The product is taken before dividing to keep precision: position 30000, sMax
					// 100 and mMax 120000 give 30000*100/120000 = 25.
					seekbar.setProgress(position * sMax / mMax);
					playtime.setText(formatTime(position));
					totaltime.setText(formatTime(mMax));
					// Warns once each time playback reaches, or is sought past, the end mark.
					if(end != 0 && position >= end*1000 && !pastEnd){
						mHandler.sendEmptyMessage(ALERTINFO);
					}
					// Recomputed on every tick, so seeking back before the mark re-arms the
					// warning for the next crossing.
					pastEnd = end != 0 && position >= end*1000;
				} else {
					seekbar.setSecondaryProgress(mCurrentBufferPercentage);
					s += " 视频当前未播放!";
				}
				break;
			case HIDE_TOP_BOTTOM:
				// Runs the toggle directly on the UI thread instead of waiting for the delayed
				// post.
				hideRunnable.run();
				break;
			case VIDEO_BEGIN_PLAY:
				ToastUtil.showToast("已为您跳过片头");
				break;
			}
		}

	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen applies only when the activity is created in landscape. Assigning
		// attrs.flags replaces every existing window flag before FLAG_LAYOUT_IN_SCREEN is added.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			  WindowManager.LayoutParams attrs = getWindow().getAttributes();
			      attrs.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN; //set it to be full screen
			      getWindow().setAttributes(attrs);
			      getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		}
		context = this;
		mDB =  new ThreadDAOImpl(context);
		// The intent must carry a "fileInfo" extra; the next lines dereference it without a null
		// check.
		pFileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
		Log.w(TAG, "即将播放的信息："+pFileInfo);
		// A non-empty local path wins; otherwise the network URL is played.
		url = TextUtils.isEmpty(pFileInfo.getLocal())?pFileInfo.getUrl():pFileInfo.getLocal();
		//起终点进度
		start =  pFileInfo.getStart();
		end = pFileInfo.getEnd();
		//播放页面常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Order matters: initVideoPlayer creates mediaPlayer and the views that setPalyerListener
		// then attaches listeners to.
		initVideoPlayer();
		setPalyerListener();

	}
	@Override
	protected void onResume() {
		super.onResume();
		//注册
		register();
	}
	@Override
	protected void onPause() {
		super.onPause();
		//注销
		unregister();
	}
	/**
	 * Called from onResume and paired with unregister in onPause, so the clock and battery views
	 * update only while the activity is in the foreground.
	 */
	private void register(){
		this.registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// TIME_TICK can only be received by a receiver registered at runtime. The same receiver
		// object holds both filters, and one unregisterReceiver call removes both.
		this.registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));	
	}
	private void unregister(){
		this.unregisterReceiver(batteryChangedReceiver);
	}
	private void initVideoPlayer() {

		// The player and the refresh runnable exist before any view is bound, since the surface
		// and playback callbacks use both.
		mediaPlayer = new MediaPlayer();
		updateSeekBarR = new UpdateSeekBarR();
		setContentView(R.layout.activity_player);
		TextView videoName = (TextView) findViewById(R.id.videoName);
		videoName.setText(pFileInfo.getFileName());
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		top = (RelativeLayout) findViewById(R.id.top_layout);
		systemtime = (TextView) findViewById(R.id.systemtime);
		 // The clock is filled once here because the first TIME_TICK arrives only at the next
		 // minute boundary.
		 Calendar ca = Calendar.getInstance();
		 int hour = ca.get(Calendar.HOUR_OF_DAY);
		 int minute = ca.get(Calendar.MINUTE);	
		 if(minute < 10){
				systemtime.setText(hour+":0"+minute);
		 }else{
			 systemtime.setText(hour+":"+minute);
		 }
		 systembattery = (BatteryView) findViewById(R.id.systembattery);
		 
		Log.i("systembattery", systembattery.getWidth()+"");
		 rLayout = (RelativeLayout) findViewById(R.id.rl_video);
		bottom = (RelativeLayout) findViewById(R.id.bottom_layout);
		loadingVideoV = (ProgressBar) findViewById(R.id.waitprogress);
		playtime = (TextView) findViewById(R.id.play_time);
		totaltime = (TextView) findViewById(R.id.total_time);
		backBtn = (ImageView) findViewById(R.id.back_btn);
		playBtn = (ImageView) findViewById(R.id.play_btn);
		// The play button and the surface stay disabled until VIDEO_STATE_BEGIN enables them.
		playBtn.setEnabled(false);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		videoSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		videoSurfaceView.setEnabled(false);
		 width = (int) DensityUtil.getWidthInPx(this);
		 // Portrait height keeps a 408:720 ratio to the screen width; a width of 1080 px gives
		 // 1080*408/720 = 612 px.
		 height = (width * 408) / 720 ;
		 //设置自定义控件的大小
		ViewGroup.LayoutParams pp = rLayout.getLayoutParams();
		pp.height =  height;
		pp.width = width;
		rLayout.setLayoutParams(pp);
		//将surfaceview控件放入relateLayout中
		RelativeLayout.LayoutParams vv = (RelativeLayout.LayoutParams)videoSurfaceView.getLayoutParams();
		vv.height =  height;
		vv.width = width;
		videoSurfaceView.setLayoutParams(vv);
		// The buffer type setting only matters on older Android versions and is ignored on newer
		// ones.
		videoSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoSurfaceView.getHolder().setKeepScreenOn(true);
		// Loading starts from surfaceCreated, so the player is never given a display before the
		// surface exists.
		videoSurfaceView.getHolder().addCallback(new SurfaceCallback());
		backBtn.setOnClickListener(this);
	}
	// 传入毫秒值
	private String formatTime(int duration) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		return formatter.format(duration-TimeZone.getDefault().getRawOffset());
	}
	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	private String padTwoDigits(int time) {
		return time < 10 ? ("0" + time) : (String.valueOf(time));
	}

	/** 控制显示播放时间动画线程 **/
	class UpdateSeekBarR implements Runnable {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(VIDEO_UPDATE_SEEKBAR);
			// Reschedules itself every 100 ms. Each extra "new Thread(updateSeekBarR).start()"
			// adds one more chain; onDestroy removes them all.
			mHandler.postDelayed(updateSeekBarR, 100);
		}
	}

	private UpdateSeekBarR updateSeekBarR;

	/**
	 * 横竖屏切换时调整视频区域大小
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The current configuration is read here; it already reflects newConfig, since super is
		// called only at the end.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			 // In landscape the video area fills the screen: width is the screen width in px and
			 // height the screen height, as the gestures' split and scaling expect.
			 height = (int) DensityUtil.getHeightInPx(this);
			// The back button is shown only in landscape, and its click forces portrait.
			backBtn.setVisibility(View.VISIBLE);
			// 如果是横屏
			width = (int) DensityUtil.getWidthInPx(this);
			 ViewGroup.LayoutParams pp = rLayout.getLayoutParams();
				pp.height =  height;
				pp.width = width;
				rLayout.setLayoutParams(pp);
				//将surfaceview控件放入relateLayout中
				RelativeLayout.LayoutParams vv = (RelativeLayout.LayoutParams)videoSurfaceView.getLayoutParams();
				vv.height =  height;
				vv.width = width;
				videoSurfaceView.setLayoutParams(vv);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 如果是竖屏
			width = (int) DensityUtil.getWidthInPx(this);
			// Portrait uses the same 408:720 ratio as initVideoPlayer.
			height = (width * 408) / 720 ;
			 ViewGroup.LayoutParams pp = rLayout.getLayoutParams();
				pp.height =  height;
				pp.width = width;
				rLayout.setLayoutParams(pp);
				//将surfaceview控件放入relateLayout中
				RelativeLayout.LayoutParams vv = (RelativeLayout.LayoutParams)videoSurfaceView.getLayoutParams();
				vv.height =  height;
				vv.width = width;
				videoSurfaceView.setLayoutParams(vv);

		}
		super.onConfigurationChanged(newConfig);
	}

	private void setPalyerListener() {

		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						mCurrentBufferPercentage = percent;
					}
				});
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Clearing flag makes the next play press start a fresh refresh chain. The
						// dialog then offers to delete the cached copy: confirming clears the file
						// and its record and closes the player, while cancelling keeps it open.
						flag = false;
						if(mediaPlayer != null){
							totaltime.setText(formatTime(mediaPlayer.getDuration()));
						}
						playBtn.setImageResource(R.drawable.video_btn_down);

						SweetAlertDialog sd = new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE)
						.setTitleText("确定删除?")
					    .setContentText("删除之后,将无法播放!")
					    .setCancelText("留下")
					    .setConfirmText("确定")
					    .showCancelButton(true)
					    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					        @Override
					        public void onClick(SweetAlertDialog sDialog) {
					            sDialog.dismiss();
					        }
					    })
					    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					        @Override
					        public void onClick(SweetAlertDialog sDialog) {
					        	clearSDB(pFileInfo);
					        	sDialog.dismiss();
					        	PlayerActivity.this.finish();
					        }
					    });
				        sd.show();
						ToastUtil.showToast("影片播放完毕！");
					}
			
				});
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pausing records postSize, so recreating the surface later resumes from the
				// paused point.
				if (mediaPlayer.isPlaying()) {
					playBtn.setImageResource(R.drawable.video_btn_down);//播放
					mediaPlayer.pause();
					new Thread(updateSeekBarR).start();
					postSize = mediaPlayer.getCurrentPosition();

				} else {
					if (!flag) {
						flag = true;
						new Thread(updateSeekBarR).start();
					}
					// After completion, start() plays from the beginning again.
					mediaPlayer.start();

					playBtn.setImageResource(R.drawable.video_btn_on);//暂停
				}
			}
		});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps seek-bar progress back to ms: progress 25, duration 120000 and max 100 give
				// 30000.
				int value = seekbar.getProgress() * mediaPlayer.getDuration()
						/ seekbar.getMax();
				mediaPlayer.seekTo(value);
				// Toggles the control bars after a seek, like a tap on the video.
				mHandler.sendEmptyMessage(HIDE_TOP_BOTTOM);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		// The touch listener returns false, so a tap still reaches this click listener and toggles
		// the controls.
		videoSurfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(HIDE_TOP_BOTTOM);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayerActivity.this.onClick(v);
			}
		});
		// Must exist before the first vertical drag on the right half, which calls
		// volumnController.show.
		volumnController = new VolumnController(this); // 新建一个volumnController
		videoSurfaceView.setOnTouchListener(mTouchListener); // 设置Touch监听

	}

	/**
	 * 清除硬缓存记录
	 *
	 * @param pInfo
	 */
	private void clearSDB(FileInfo pInfo) {
		// Deletes the local copy, then resets the stored record for this id through
		// mDB.updateFileInfo.
		new FileHelper(this).deleteFile(pInfo.getLocal());//清除硬缓存文件
		mDB.updateFileInfo(pInfo.getId(), 0, null, 0);//更新数据库信息
		ToastUtil.showToast("处理成功！");
	}

	private boolean display = false;

	/**
	 * 视频播放
	 * */
	private void playMediaMethod() {
		Log.i(TAG, "播放位置0");
		playMediaMethod(0);
	}

	/**
	 * A saved postSize above 0 takes precedence over jump. With postSize 0 the thread starts at
	 * jump, so jump 0 plays from the beginning.
	 */
	private void playMediaMethod(int jump) {

		// Resuming from a saved position sets the seek bar right away. The player's duration is
		// read before the worker thread resets it for the new prepare.
		if (postSize > 0 && url != null) {
			int mMax = mediaPlayer.getDuration();
			new PlayMovieT(postSize).start();
			flag = true;
			int sMax = seekbar.getMax();
			seekbar.setProgress(postSize * sMax / mMax);
			loadingVideoV.setVisibility(View.GONE);
			playBtn.setImageResource(R.drawable.video_btn_on);
			ToastUtil.showToast("已为您跳到上次播放位置");
		} else {
			new PlayMovieT(jump).start();
		}
	}

	/**
	 * Runs reset, setDataSource and the blocking prepare off the UI thread; videoPreparedL starts
	 * playback when prepare finishes.
	 */
	class PlayMovieT extends Thread {
		int post = 0;

		public PlayMovieT(int post) {
			this.post = post;// 标记视频播放位置，进行恢复播放
		}

		public void run() {
			try {
				 mediaPlayer.reset();
				// Network URLs use the String overload. Anything else is parsed as a Uri, so a
				// plain file path becomes a Uri with no scheme.
				if (URLUtil.isNetworkUrl(url)) {
					mediaPlayer.setDataSource(url);
				} else {
					Log.i(TAG, "播放本地地址："+url);
					Uri videoPath = Uri.parse(url);
					mediaPlayer.setDataSource(getApplicationContext(),videoPath);
				}
				// This toast is sent on every load attempt that gets this far, whatever the value
				// of start.
				mHandler.sendEmptyMessage(VIDEO_BEGIN_PLAY);
				mediaPlayer.setDisplay(videoSurfaceView.getHolder());
				mediaPlayer.setOnPreparedListener(new videoPreparedL(post));
				mediaPlayer.prepare();
			} catch (Exception e) {
				// 失败后改用网络地址重新播放
				if(mediaPlayer == null){
					mediaPlayer = new MediaPlayer();
				}
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(pFileInfo.getUrl());
					mediaPlayer.setDisplay(videoSurfaceView.getHolder());
					mediaPlayer.setOnPreparedListener(new videoPreparedL(post));
					mediaPlayer.prepare();
				} catch (IllegalArgumentException | SecurityException
						| IllegalStateException | IOException e2) {
					e2.printStackTrace();
					mHandler.sendEmptyMessage(NETWORK_PARSE_ERROR);
				}


			}
			// The thread was built without a Runnable target, so this call does nothing further.
			super.run();
		}

	}

	/**
	 * Holds the position to seek to once the player is prepared.
	 */
	class videoPreparedL implements MediaPlayer.OnPreparedListener {
		int postSize;

		public videoPreparedL(int pos) {
			this.postSize = pos;

		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			loadingVideoV.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(HIDE_TOP_BOTTOM);// top 、bottom 渐隐
			display = false;
			// Playback starts before the seek, and each prepare starts another refresh chain.
			if (mediaPlayer != null) {
				mediaPlayer.start();
				if (postSize > 0) { // 如果不等于0说明需要指定位置播放，以前播放过
					mediaPlayer.seekTo(postSize);
				}
				new Thread(updateSeekBarR).start();
			}
			
		}
	}
	private class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A network URL starts at once. A local value must be an existing file path; anything
			// else, such as a content URI string, ends in VIDEO_FILE_ERROR.
			if (URLUtil.isNetworkUrl(url)) {
				try {
					new Thread(new CacheNetFileR()).start();//一边缓存一边播放
				} catch (Exception e) {
					mHandler.sendEmptyMessage(NETWORK_PARSE_ERROR);
					e.printStackTrace();
				}
			} else {
				try {
					File videoFile = new File(url);
					if (videoFile.exists()) {
						mediaLength = readSize = videoFile.length();
						mHandler.sendEmptyMessage(VIDEO_STATE_BEGIN);
					} else {
						System.out.print("本地视频地址：" + url + "不存在");
						mHandler.sendEmptyMessage(VIDEO_FILE_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(VIDEO_FILE_ERROR);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only a playing player saves its position here; a paused one already saved it through
			// the play button, and the next surfaceCreated resumes from postSize.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					postSize = mediaPlayer.getCurrentPosition();
					mediaPlayer.stop();
					flag = false;
					loadingVideoV.setVisibility(View.VISIBLE);

				}
			}

		}

	}
	class SureOverDialog extends SweetAlertDialog{

		public SureOverDialog(Context context) {
			super(context);
			
		}
	}
	/**
	 * 在surface上绘制无文件时的占位图
	 */
	protected void Draw() {
		int screenWidth = (int) DensityUtil.getWidthInPx(this);
		// 获得一个Canvas实例
		Canvas canvas = videoSurfaceView.getHolder().lockCanvas(
				new Rect(0, 0, 1536, 870));
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.nullfile);
		canvas.drawBitmap(bitmap, null,
				new RectF(0, 0, 1536, 870), new Paint());
		videoSurfaceView.getHolder().unlockCanvasAndPost(canvas);
	}

	/** 触屏监听 **/

	private float mLastMotionX;
	private float mLastMotionY;
	private int startX;
	private int startY;
	private VolumnController volumnController;
	/**
	 * Minimum movement in px per axis. It stays at its default of 0, so any non-zero movement on
	 * both axes passes.
	 */
	private int threshold;
	private boolean isClick = true;
	float absDeltaX;
	float absDeltaY;
	private int count = 0;
	private long firClick = 0;
	private long secClick = 0;

	/**
	 * Deltas are measured from the last handled event rather than from the touch-down point, so
	 * each MOVE applies one small step.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			float deltaX, deltaY;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // touch surfaceview

				mLastMotionX = x;
				mLastMotionY = y;
				startX = (int) x;
				startY = (int) y;
				LightnessController.startAutoBrightness(PlayerActivity.this);
				break;
			case MotionEvent.ACTION_MOVE:
				boolean adjustAudio = false;
				deltaX = x - mLastMotionX;
				deltaY = y - mLastMotionY;
				 absDeltaX = Math.abs(deltaX);
				 absDeltaY = Math.abs(deltaY);

				// The larger axis wins: dx 1 and dy 8 counts as vertical. An axis exactly at the
				// threshold, for example dx 0 with threshold 0, drops to the final else and the
				// event is ignored.
				if (absDeltaX > threshold && absDeltaY > threshold) {
					if (absDeltaX < absDeltaY) {
						adjustAudio = true;
					} else {
						adjustAudio = false;
					}
				} else if (absDeltaX < threshold && absDeltaY > threshold) {
					adjustAudio = true;
				} else if (absDeltaX > threshold && absDeltaY < threshold) {

					adjustAudio = false;
				} else {
					return false;
				}

				if (adjustAudio) {
					// The left half controls brightness and the right half controls volume. A
					// downward step needs deltaY above 2 and deltaX at most 5; any upward step
					// counts.
					if (x < width / 2) {
						if (Math.abs(deltaY) > Math.abs(deltaX) && deltaY > 2) {
							if(deltaX <= 5)
							lightDown(absDeltaY);
						} else if (Math.abs(deltaY) > Math.abs(deltaX)
								&& deltaY < 0) {
							lightUp(absDeltaY);
						}

					} else {
						if (Math.abs(deltaY) > Math.abs(deltaX) && deltaY > 2 ) {
							if(deltaX <= 5)
								volumeDown(absDeltaY);
						} else if (Math.abs(deltaY) > Math.abs(deltaX)
								&& deltaY < 0) {
							volumeUp(absDeltaY);

						}
					}
				} else {
					// Horizontal steps of more than 5 px seek forward or back; smaller ones do
					// nothing.
					if (Math.abs(deltaY) < Math.abs(deltaX)
							&& deltaX > 5) {
						forward(absDeltaX);
					} else if (Math.abs(deltaY) < Math.abs(deltaX)
							&& deltaX < -5) {
						backward(absDeltaX);
					}
				}
				// Ignored events return early without updating these fields, so small moves add up
				// until the next step is handled.
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_UP:
				LightnessController.stopAutoBrightness(PlayerActivity.this);

				if (Math.abs(x - startX) > threshold
						|| Math.abs(y - startY) > threshold) {
					isClick = false;
				}
				// Resetting the stored coordinates ends the gesture, so the next touch-down starts
				// from fresh values.
				mLastMotionX =0;
				mLastMotionY =0;
				startX =0;
				isClick = true;

				break;
			}
			return false;
		}
	};


	/**
	 * Toggles the control bars. showOrHide posts it with HIDE_TIME delay to auto-hide them.
	 */
	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			showOrHide();
		}
	};

	/**
	 * 快退
	 */
	private void backward(float delataX) {
		int current = mediaPlayer.getCurrentPosition(); // 得到当前的位置
		// The seek is a fraction of duration/10 equal to the drag's share of width: 54 px of 1080
		// with duration 600000 ms moves 3000 ms. The seek bar update assumes a max of 100.
		int backwardTime = (int) (delataX / width * mediaPlayer.getDuration() / 10);
		int currentTime = current - backwardTime;
		mediaPlayer.seekTo(currentTime); // 跳转到新位置
		seekbar.setProgress(currentTime * 100 / mediaPlayer.getDuration());
		playtime.setText(formatTime(currentTime));

	}

	/**
	 * 快进
	 */
	private void forward(float delataX) {
		int current = mediaPlayer.getCurrentPosition(); // 得到当前的位置
		// Same scaling as backward, applied in the other direction.
		int forwardTime = (int) (delataX / width * mediaPlayer.getDuration() / 10);
		int currentTime = current + forwardTime;
		mediaPlayer.seekTo(currentTime); // 跳转到新位置
		seekbar.setProgress(currentTime * 100 / mediaPlayer.getDuration());
		playtime.setText(formatTime(currentTime));
	}

	/**
	 * 降低音量
	 */
	private void volumeDown(float delatY) {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		int current = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
		// The step is the drag's share of height times three times max: 20 px of 612 with max 15
		// gives (int)1.47 = 1, clamped at 0. The display is a percent, so volume 7 shows as 46.
		int down = (int) (delatY / height * max * 3);
		int volume = Math.max(current - down, 0);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		int transformatVolume = volume * 100 / max;
		volumnController.show(transformatVolume);
	}

	/**
	 * 升高音量
	 */
	private void volumeUp(float delatY) {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		int current = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Same scaling as volumeDown, clamped at the stream maximum.
		int up = (int) (delatY / height * max * 3);
		int volume = Math.min(current + up, max);// 不超过最大音量
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		int transformatVolume = volume * 100 / max;

		volumnController.show(transformatVolume);
	}
	/**
	 * 降低亮度
	 */
	private void lightDown(float delatY) {
		// Sets the lightness to 0 whatever the drag distance; the local values do not reach the
		// call.
		int down = 40;
		int transformatLight = 50 - down;
		LightnessController.setLightness(this,0);
	}

	/**
	 * 升高亮度
	 */
	private void lightUp(float delatY) {
		// Sets the lightness to a fixed 70 whatever the drag distance.
		int up = 20;
		int transformatLight = up + 50;
		LightnessController.setLightness(this,transformatLight);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sets the activity result and finishes before the default key handling runs.
			FinishCurActivity();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Restores lightness to 80 and removes every queued refresh post. The player is released only
	 * if releaseMedia has not already cleared the field.
	 */
	protected void onDestroy() {
		super.onDestroy();
		LightnessController.setLightness(this, 80);
		mHandler.removeCallbacks(updateSeekBarR);
		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		flag = false;
		endCache = true;
		System.gc();
	}

	/**
	 * Must run before releaseMedia, since it reads the player position. Result 1 means the
	 * position is at or past the end mark, otherwise 2; with end 0 the result is always 1.
	 */
	private void FinishCurActivity() {
		Log.w(TAG, "播放位置："+mediaPlayer.getCurrentPosition());
		Intent mIent = new Intent();
		int result = 0;
		if(mediaPlayer.getCurrentPosition() >= end*1000){
			result = 1;
		}else{
			result = 2;
		}
		mIent.putExtra("playFileInfo", pFileInfo);
		Log.i(TAG, "播放进度："+result+"|"+mediaPlayer.getCurrentPosition()+"---"+end*1000+"==="+pFileInfo.getId()+"--"+pFileInfo.getLocal());
		setResult(result, mIent);
		releaseMedia();
	}

	private void releaseMedia() {
		// Stops the player if it is playing and releases it. The field is cleared and the activity
		// finishes.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
		flag = false;
		endCache = true;
		finish();

	}

	@Override
	public void onClick(View v) {
		// Leaves full screen and forces portrait without finishing the activity.
		switch (v.getId()) {
		case R.id.back_btn:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
			}
	}
	private void showOrHide() {
		// The toggle runs only when at least one axis of the last handled drag moved less than 3
		// px. Hiding animates the bars out and sets GONE when the animation ends. Showing removes
		// any pending auto-hide before posting a new one, so only one is queued.
		if (absDeltaX < 3 || absDeltaY < 3) {
			if (top.getVisibility() == View.VISIBLE) {
				top.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.option_leave_from_top);
				animation.setAnimationListener(new AnimationImp() {
					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						top.setVisibility(View.GONE);
					}
				});
				top.startAnimation(animation);

				bottom.clearAnimation();
				Animation animation1 = AnimationUtils.loadAnimation(this,
						R.anim.option_leave_from_bottom);
				animation1.setAnimationListener(new AnimationImp() {
					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						bottom.setVisibility(View.GONE);
					}
				});
				bottom.startAnimation(animation1);
			} else {
				top.setVisibility(View.VISIBLE);
				top.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.option_entry_from_top);
				top.startAnimation(animation);

				bottom.setVisibility(View.VISIBLE);
				bottom.clearAnimation();
				Animation animation1 = AnimationUtils.loadAnimation(this,
						R.anim.option_entry_from_bottom);
				bottom.startAnimation(animation1);
				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, HIDE_TIME);
			}
		}
	}
	/**
	 * Empty listener, so the anonymous subclasses override only the callbacks they need.
	 */
	private class AnimationImp implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}


	@Override
	public void onSoapPreExecute(SoapAsyncTask.TaskMessage msg, ConfigUtil.SoapRequestInfo action) {

	}

	@Override
	public void onSoapPostExecute(SoapAsyncTask.TaskMessage msg, ConfigUtil.SoapRequestInfo action, int resultCode, SoapObject result) {

	}
	/**
	 * Shows the same delete confirmation that onCompletion builds.
	 */
	public void dialogs(){
		SweetAlertDialog sd = new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE)
		.setTitleText("确定删除?")
	    .setContentText("删除之后,将无法播放!")
	    .setCancelText("留下")
	    .setConfirmText("确定")
	    .showCancelButton(true)
	    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
	        @Override
	        public void onClick(SweetAlertDialog sDialog) {
	            sDialog.dismiss();
	        }
	    })
	    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	        @Override
	        public void onClick(SweetAlertDialog sDialog) {
	        	clearSDB(pFileInfo);
	        	sDialog.dismiss();
	        	PlayerActivity.this.finish();
	        }
	    });
        sd.show();
		return;
	}

	/**
	 * Uses INVISIBLE, so the bars keep their layout space, unlike the GONE set by showOrHide.
	 */
	private void showView(){
		top.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.VISIBLE);
	}
	private void hideView(){
		top.setVisibility(View.INVISIBLE);
		bottom.setVisibility(View.INVISIBLE);
	}

}
