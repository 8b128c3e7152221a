/*
 * Shows the details of one film passed in as the "fileInfo" intent extra, and lets the user like
 * it, download it or play it. init reads the extra and findView fills the views. findView then
 * sets the download button from the local database and from DownloadService's task map. A receiver
 * registered in init and removed in onDestroy keeps the button in step with ACTION_UPDATE and
 * ACTION_FINISHED broadcasts for this film. A Glide target recolours the header from the poster,
 * and the PullPushLayout slide callback fades the nav bar and title in.
 */
package com.calrinix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calrinix.R;
import com.calrinix.adapters.FilmDetailRemarkAdapter;
import com.calrinix.beans.FileInfo;
import com.calrinix.beans.FilmDetailRemarkEntity;
import com.calrinix.beans.ResponseData;
import org.michaelevans.colorart.library.ColorArt;
import com.calrinix.db.ThreadDAO;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.player.PlayVideo;
import com.calrinix.service.DownloadService;
import com.calrinix.tasks.DownloadTask;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.ToolUtil;
import com.calrinix.views.ExpandableTextView;
import com.calrinix.views.PullPushLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilmInfoActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "FilmInfoActivity";
	// 自定义透明度通道
	private int alphaMax = 255;
	Bitmap icon = null;
	/**
	 * The film shown on this screen, read once in init and used by every handler; its start, end
	 * and local values are refreshed when its download finishes.
	 */
	FileInfo dFileInfo = null;
	private PullPushLayout mLayout;
	/**
	 * Background of navBar whose alpha the slide callback changes; each setBackgroundColor
	 * installs a new drawable, so this must be re-read after every such call.
	 */
	private Drawable bgNavBarDrawable;
	private TextView film_title;
	/** 电影海报 */
	ImageView filmPoster;
	@SuppressLint("NewApi")
	View btnBack;
	@SuppressLint("NewApi")
	View navBar;
	/** TOP栏 */
	public RelativeLayout rl_top;
	private TextView like;
	// 电影简介文本框
	private ExpandableTextView intro;
	private Context context;
	/** 线性布局 */
	private LinearLayout llPosterDetail;
	private static final String CLOSE = "收起";
	private static final String OPEN = "查看更多...";
	private TextView tvMore;
	private RelativeLayout rlMore;
	private ListView lvRemark;
	private FilmDetailRemarkEntity film_comment;
	private boolean isInit = false;
	private List<FilmDetailRemarkEntity> list = new ArrayList<FilmDetailRemarkEntity>();
	private boolean flag = false;

	/** 下载按钮 */
	private Button download;

	@Override
	protected void init() {
		setContentView(R.layout.activity_film_info);
		context = FilmInfoActivity.this;
		
		// 接收数据
		dFileInfo = (FileInfo) this.getIntent().getSerializableExtra(
				"fileInfo");
		// findView reads dFileInfo throughout, so the extra has to be read before this call.
		findView();
		// Listens for the two actions handled in mFilmReceiver.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_UPDATE");
		mFilter.addAction("ACTION_FINISHED");
		registerReceiver(mFilmReceiver, mFilter);
	}

	/**
	 * 初始化控件
	 ***/
	private void findView() {
		mLayout = (PullPushLayout) findViewById(R.id.layout);
		film_title = (TextView) findViewById(R.id.tv_film_title);
		LinearLayout iv_on_interactive_activity_detail = (LinearLayout) findViewById(R.id.iv_on_interactive_activity_detail);
		
		// 文件名，电影名
		TextView filename = (TextView) findViewById(R.id.tv_filename);
		// 导演
		TextView director = (TextView) findViewById(R.id.tv_director);
		// 主演
		TextView actor = (TextView) findViewById(R.id.tv_actor);
		// 电影简介
		intro = (ExpandableTextView) findViewById(R.id.tv_intro);
		// 电影类型
		TextView type = (TextView) findViewById(R.id.tv_type);
		// 点赞数
		like = (TextView) findViewById(R.id.tv_like);
		// 电影评分
		TextView score = (TextView) findViewById(R.id.tv_score);
		RatingBar rbScore = (RatingBar) findViewById(R.id.rb_score);

		filmPoster = (ImageView) findViewById(R.id.iv_film_poster);
		navBar = findViewById(R.id.nav_bar);
		btnBack = findViewById(R.id.iv_back);
		download = (Button) findViewById(R.id.download);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		llfilmPoster = (LinearLayout) findViewById(R.id.ll_film_detail_activity_GroupFilmPoster);
		/**英文名*/
		TextView tv_activity_detail_EnglishName = (TextView) findViewById(R.id.tv_activity_detail_EnglishName);
		/**所属国家*/
		TextView tv_activity_detail_Country = (TextView) findViewById(R.id.tv_activity_detail_Country);
		/**查看更多的button按钮*/
		rlMore = (RelativeLayout) findViewById(R.id.rl_film_detail_activity_More);
		/**查看更多*/
		tvMore = (TextView) findViewById(R.id.tv_film_detail_activity_More);
		tvMore.setVisibility(View.GONE);
		
		lvRemark = (ListView) findViewById(R.id.lv_film_detail_activity_FilmRemark);
		
		// The title starts fully transparent; onSlide redraws it in black with the slide alpha, so
		// it shows as that alpha rises.
		film_title.setTextColor(Color.argb(0, 255, 255, 255));
		filmPoster.setDrawingCacheEnabled(true);

		String film_poster_json = dFileInfo.getFilm_poster();
		
		// Each element of the poster JSON array adds one thumbnail from createView; a parse error
		// is swallowed, so the strip keeps only the thumbnails added before it.
		try {
			JSONArray json_array = new JSONArray(film_poster_json);
			
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject job = json_array.getJSONObject(i);

				path = job.getString("path");
				
				llfilmPoster.addView(createView(path));
			}
			
		} catch (Exception e) {
		}
		mLayout.setOnTouchEventMoveListenre(new PullPushLayout.OnTouchEventMoveListenre() {

			@Override
			public void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight) {

			}

			@Override
			public void onSlideDwon(int mOriginalHeaderHeight, int mHeaderHeight) {
			}

			// Only onSlide acts: its alpha goes to both the nav bar background and the title, so 0
			// hides them and 255 shows them fully.
			@Override
			public void onSlide(int alpha) {
				int alphaReverse = alphaMax - alpha;
				bgNavBarDrawable.setAlpha(alpha);
				film_title.setTextColor(Color.argb(alpha, 0, 0, 0));
			}
		});
		
		GradientDrawable gb = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { Color.parseColor("#09f34538"),
						getResources().getColor(R.color.primary) });
		rl_top.setBackgroundDrawable(gb);
		navBar.setBackgroundColor(Color.parseColor("#09f34538"));
		// The drawable is read back because setBackgroundColor replaced it; alpha 0 keeps the bar
		// invisible until the user slides.
		bgNavBarDrawable = navBar.getBackground();
		bgNavBarDrawable.setAlpha(0);

		// Without an image URL the target never fires, and the default red gradient set above
		// stays in place. The poster is loaded after the defaults, since a cached one fires at once.
		if (!TextUtils.isEmpty(dFileInfo.getImg_url())) {
			Glide.with(this).load(dFileInfo.getImg_url()).asBitmap()
					.centerCrop().placeholder(R.drawable.default_load)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
		}

		film_title.setText(dFileInfo.getFileName());
		filename.setText(dFileInfo.getFileName());
		director.setText("导演：" + dFileInfo.getDirector());
		actor.setText("主演：" + dFileInfo.getActor());
		intro.setText("　　" + dFileInfo.getIntro());
		type.setText(dFileInfo.getType());
		score.setText(dFileInfo.getScore());
		/**设置数据*/
		tv_activity_detail_EnglishName.setText(dFileInfo.getAlias());
		tv_activity_detail_Country.setText(dFileInfo.getProduced_region());
		// The score is divided by 2 to fit the rating bar, so a score of "8.4" shows 4.2 stars. A
		// missing or non-numeric score leaves the bar empty.
		try {
			rbScore.setRating(Float.valueOf(dFileInfo.getScore()) / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each comment object needs author, content and comment_time; a missing key throws, which
		// ends the loop and skips the adapter, so no comments show even if earlier ones parsed.
		if (!TextUtils.isEmpty(dFileInfo.getComments())) {
			JSONArray ja_comment;
			try {
				ja_comment = new JSONArray(dFileInfo.getComments());
				int len = ja_comment.length();
				for (int i = 0; i < len; i++) {
					JSONObject job_comment = ja_comment.getJSONObject(i);

					film_comment = new FilmDetailRemarkEntity();

					film_comment.setAuthor(job_comment.getString("author"));
					film_comment.setContent(job_comment.getString("content"));
					film_comment.setComment_time(job_comment.getString("comment_time"));
					list.add(film_comment);
				}
				if (list.size() > 0) {
					FilmDetailRemarkAdapter adapter = new FilmDetailRemarkAdapter(context, list);
					lvRemark.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 此部分是检查是否点过、或者已经存在赞的状态，设置赞的样式
		if (!TextUtils.isEmpty(sp_userinfo.getString(String.valueOf(dFileInfo.getId()), null))) {
			like.setText("已赞");
			iv_on_interactive_activity_detail.setClickable(false);
		}
		ThreadDAO mDb = new ThreadDAOImpl(this);
		try{
			// 判断数据库中是否已经存入 电影id
			FileInfo find_fileInfo = mDb.getFileInfosById(dFileInfo.getId());
			//当前电影的下载状态在数据库中是否存在
			if (find_fileInfo != null) {
				// 下载状态为下载完成，按钮置为播放
				if (ConfigUtil.FILEDOWNSTATUS[2] == find_fileInfo.getStatus()) {
					download.setText("播  放");
					// The click listener is built from the database record, not the intent extra;
					// returning skips the URL check, so a finished film stays playable.
					download.setOnClickListener(new PlayVideo(this,find_fileInfo));
					return;
					//下载状态为下载中,改变按钮样式
				} else if (ConfigUtil.FILEDOWNSTATUS[1] == find_fileInfo.getStatus()) {
					//从DownloadService中的Map中判断用户是否点击了暂停
					DownloadTask task = DownloadService.mTasks == null ? null : DownloadService.mTasks.get(find_fileInfo.getId());
					boolean isPause = task == null || task.isPause;
					// An active download returns early. A paused one, or one with no task running,
					// falls through so the button stays usable to resume.
					if (!isPause) {
						download.setText("下载中...");
						return;
					}
				}
			}
			// 无下载地址时禁用下载按钮
			if (TextUtils.isEmpty(dFileInfo.getUrl())) {
				download.setText("暂时不提供下载");
				download.setClickable(false);
				download.setBackgroundColor(getResources().getColor(R.color.second));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private LinearLayout llfilmPoster;
	private String path;
	
	/**
	 * Builds one thumbnail 160 pixels wide filling the strip's height, with 4 px side and 10 px
	 * vertical padding; Glide loads it later with the application context.
	 */
	private View createView(String path) {
		ImageView iv = new ImageView(FilmInfoActivity.this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(160,LinearLayout.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(layoutParams);
		iv.setPadding(4, 10, 4, 10);
		Glide.with(getApplicationContext()).load(path).centerCrop().placeholder(R.drawable.default_load)
				.crossFade().into(iv);
		
		return iv;
	}
	
	/**
	 * ColorArt picks a detail colour from the poster, ToolUtil.colorBurn gives a darker shade of
	 * it, and the header gradient runs from that colour at alpha 180 to the shade; a null bitmap
	 * takes its colours from the damin drawable.
	 */
	private SimpleTarget target = new SimpleTarget<Bitmap>() {
		@Override
		public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
			filmPoster.setImageBitmap(bitmap);
			icon = bitmap;
			if (icon == null) {
				Log.i(TAG, "获取图片失败");
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.damin);
			}
			ColorArt colorArt = new ColorArt(icon);
			int color = colorArt.getDetailColor();
			int dark_blod = ToolUtil.colorBurn(color);

			// Channels are unpacked by mask and shift: for 0xFF3366CC red is 0x33 (51), green 0x66
			// (102) and blue 0xCC (204), and the alpha byte is dropped.
			int iRed = 0xff0000 & color;
			int red = iRed >> 16;

			int iGreen = 0xff00 & color;
			int green = iGreen >> 8;

			int blue = 0xff & color;

			GradientDrawable gb = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { Color.argb(180, red, green, blue),dark_blod });
			rl_top.setBackgroundDrawable(gb);

			// The nav bar gets the colour at full opacity but is reset to alpha 0 whatever the
			// scroll position; re-reading the drawable makes later slides fade this new one.
			navBar.setBackgroundColor(Color.rgb(red, green, blue));
			bgNavBarDrawable = navBar.getBackground();
			bgNavBarDrawable.setAlpha(0);
		}
	};
	
	/**
	 * Both branches act only when the broadcast's film id equals this screen's film, so broadcasts
	 * for other downloads are ignored.
	 */
	BroadcastReceiver mFilmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_UPDATE".equals(intent.getAction())) {
				int finished = intent.getIntExtra("finished", 0);
				final FileInfo fileInfo = (FileInfo) intent
						.getSerializableExtra("fileInfo");
				if (fileInfo.getId() == dFileInfo.getId()) {
					// While progress arrives the button shows the downloading text and cannot be
					// clicked.
					download.setText("下载中....");
					download.setClickable(false);
				}
			} else if ("ACTION_FINISHED".equals(intent
					.getAction())) {
				FileInfo fileInfo = (FileInfo) intent
						.getSerializableExtra("fileInfo");
				// 判断下载片Id是否和FileInfo 片id相等
				if (fileInfo.getId() == dFileInfo.getId()) {
					download.setText("播  放");
					// The finished file's start, end and local values are copied into dFileInfo
					// before PlayVideo is built from it; setOnClickListener also makes the button
					// clickable again after ACTION_UPDATE disabled it.
					dFileInfo.setStart(fileInfo.getStart());
					dFileInfo.setEnd(fileInfo.getEnd());
					dFileInfo.setLocal(fileInfo.getLocal());
					download.setOnClickListener(new PlayVideo(FilmInfoActivity.this, dFileInfo));
				}
			}
		}
	};
	
	@Override
	public void baseInBackExecute(ResponseData resp) throws JSONException {
	}

	/**
	 * Only status "success" records the like, but the server message is toasted either way.
	 */
	@Override
	public void basePostExecute(ResponseData resp) {
		if (TextUtils.equals("success", resp.getStatus())) {
			// 点赞成功
			setLikeAction();
		}
		showToast(resp.getMsg());
	}

	@SuppressLint("NewApi")
	private void setLikeAction() {
		// The film id is stored as both key and value; commit writes synchronously, and findView
		// checks this key on the next visit.
		SharedPreferences.Editor edit = sp_userinfo.edit();
		edit.putString(String.valueOf(dFileInfo.getId()),
				String.valueOf(dFileInfo.getId()));
		like.setText("已赞");
		edit.commit();
	}
	
	/**
	 *  点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点赞操作
		case R.id.iv_on_interactive_activity_detail:
			// The like request posts one parameter, fid, set to the film id, to
			// ConfigUtil.want_see; its result comes back in basePostExecute.
			String pName[] = new String[] { "fid" };
			String pValue[] = new String[] { String.valueOf(dFileInfo.getId()) };
			try {
				startThreadTaskPost(ConfigUtil.want_see,pName, pValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_film_detail_activity_GroupFilmPoster:
			Intent intent2 = new Intent(context,PosterDetaiActivity.class);
			intent2.putExtra("fileInfo", dFileInfo);
			startActivity(intent2);
			break;
		case R.id.download:
			// The button is disabled with a waiting label before the service starts, and changes
			// again only through the receiver.
			download.setText("等待....");
			download.setClickable(false);
			Intent intent = new Intent(this, DownloadService.class);
			intent.setAction("ACTION_START");
			intent.putExtra("fileInfo", dFileInfo);
			startService(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFilmReceiver);
	}
}
