/*
 * Shows two paged film lists from ConfigUtil.filmUrl: a newest tab and a tab ordered by score.
 * Each request is a FilmRequest that remembers which tab issued it. It parses the JSON into
 * FileInfo objects, merging in the download status stored in mDB, then hands the results to
 * basePostExecute through the shared fields loaded and loadedNew. On failure an empty tab is
 * filled from the database instead. A broadcast receiver forwards download progress, completion,
 * deletion and failure to both adapters. A Handler drives a progress notification for an apk
 * download and then opens the system installer.
 */
package com.calrinix.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.calrinix.R;
import com.calrinix.adapters.FileListAdapter;
import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ResponseData;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.interfaces.NetThread;
import com.calrinix.service.DownloadService;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.DownloadApp;
import com.calrinix.utils.FileHelper;
import com.calrinix.utils.ListThread;
import com.calrinix.utils.MyThread;
import com.calrinix.utils.ToolUtil;
import com.calrinix.views.MyListView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilmActivity extends BaseNewActivity implements MyListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Tag for every Log call in this activity.
	 */
	private static String TAG = "FilmActivity";

	private Context context;
	private MyListView mListViewNew = null;
	private MyListView mListViewHot = null;
	private RadioGroup switch_type;
	private LinearLayout loadnull;

	/** 保存电影列表的 List集合 热门*/
	private List<FileInfo> mFileInfoListHot = null;
	/** 保存电影列表的 List集合 最新*/
	private List<FileInfo> mFileInfoListNew = null;
	/** 保存电影列表的 list col临时数据*/
	private List<FileInfo> listTemp = new ArrayList<FileInfo>();
	/** 正在处理的请求解析出的影片，和它是否属于最新标签页 */
	private List<FileInfo> loaded;
	/**
	 * Set together with loaded by FilmRequest.postExecute just before basePostExecute runs. onLoad
	 * and basePostExecute read both to choose which tab's list, views and page counter receive the
	 * result.
	 */
	private boolean loadedNew;

	/** ListView 适配器 */
	private FileListAdapter mAdapterNew = null;
	/** ListView 适配器 */
	private FileListAdapter mAdapterHot = null;

	/**
	 * Scratch field reused by baseInBackExecute for each parsed row, so after a parse it holds the
	 * last film of the response.
	 */
	FileInfo fileInfo = null;

	/** 每页显示的数据*/
	private int pagesize = 10;
	/** 页码 最新*/
	private int pN = 1;
	/** 页码 热门*/
	private int pH = 1;
	/**
	 * Query parameter names for newest-tab requests; hot-tab requests build their own
	 * {"p","order"} arrays with order set to score.
	 */
	String[] paramsName = new String[] { "p" };

	private List<View> listViews;
	private List<ResponseData> listBannerMsg = new ArrayList<ResponseData>();
	ResponseData bannerData = null;
	/** 监听广播 */
	BroadcastReceiver filmReceiver = new BroadcastReceiver() {
		// Every branch reads the "fileInfo" extra and updates both adapters. Each adapter is
		// null-checked because it exists only after its tab's first load, and onRefresh sets it
		// back to null.
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_UPDATE".equals(intent.getAction())) {
				FileInfo uFileInfo = (FileInfo) intent
						.getSerializableExtra("fileInfo");
				// A missing "finished" extra is read as 0 progress.
				int finised = intent.getIntExtra("finished", 0);
				Log.i(TAG, "收到finished" + finised +"-" + uFileInfo.getFileName() );
				if(mAdapterNew != null){
					mAdapterNew.updateProgress(uFileInfo, finised);
				}
				if(mAdapterHot != null){
					mAdapterHot.updateProgress(uFileInfo, finised);
				}
			} else if ("ACTION_FINISHED".equals(intent.getAction())) {
				FileInfo uFileInfo = (FileInfo) intent
						.getSerializableExtra("fileInfo");
				// 更新界面
				if(mAdapterNew != null){
					// Progress -1 is how completion is passed to the adapter, as the log line
					// below states.
					mAdapterNew.updateProgress(uFileInfo, -1);
				}
				if(mAdapterHot != null){
					mAdapterHot.updateProgress(uFileInfo, -1);
				}
				Log.i(TAG, "下载完成，设置进度条-1");
				showToast(uFileInfo.getFileName() + "下载完毕！");
			} else if ("ACTION_DELETE".equals(intent.getAction())) {
				FileInfo uFileInfo = (FileInfo) intent
						.getSerializableExtra("fileInfo");
				if(mAdapterNew != null){
					// A deleted download goes back to pending. A failed one gets STATUS_ERROR.
					// Both use the same FILEDOWNSTATUS[0] label.
					mAdapterNew.updateUI(uFileInfo, DownloadService.STATUS_PENDDING, ConfigUtil.FILEDOWNSTATUS[0]);
				}
				if(mAdapterHot != null){
					mAdapterHot.updateUI(uFileInfo, DownloadService.STATUS_PENDDING, ConfigUtil.FILEDOWNSTATUS[0]);
				}
			} else if("ACTION_FAILED".equals(intent.getAction())){
				FileInfo uFileInfo = (FileInfo) intent
						.getSerializableExtra("fileInfo");
				if(mAdapterNew != null){
					mAdapterNew.updateUI(uFileInfo, DownloadService.STATUS_ERROR, ConfigUtil.FILEDOWNSTATUS[0]);
				}
				if(mAdapterHot != null){
					mAdapterHot.updateUI(uFileInfo, DownloadService.STATUS_ERROR, ConfigUtil.FILEDOWNSTATUS[0]);
				}
			}
		}
	};
	/**
	 * Set by onRefresh and cleared only by a successful result for that tab, which first empties
	 * the list so page 1 replaces the old rows. After a failed refresh the flag stays set until
	 * the next success.
	 */
	boolean isNewRefresh = false;        //true的时候，表示下拉刷新、
	boolean isHotRefresh = false;        //true的时候，表示下拉刷新、

	/**
	 * Which tab is currently shown, written only by filmNew and filmHot. FilmRequest captures
	 * isNew when it is created.
	 */
	boolean isNew = true;
	boolean isHot = false;

	/**
	 * Each tab loads automatically only the first time it is selected; after that, new data comes
	 * only from pull-to-refresh or load-more.
	 */
	boolean first_new =true;
	boolean first_hot =true;

	private boolean sendDataisNull = false;
	private boolean receDataisNull = false;
	private boolean isReceiveSend = true;
	private RadioButton rb_film_hot;
	private RadioButton rb_film_new;
	private RelativeLayout rlSet;

	public static FilmActivity mMainActivity = null;

	@Override
	protected void init() {
		setContentView(R.layout.activity_film);
		context = this;
		initViews();
	}

	private void initViews(){
		mListViewNew = (MyListView) findViewById(R.id.film_new_list);
		mListViewNew.setPullLoadEnable(true);
		mListViewNew.setXListViewListener(this);
		mListViewHot = (MyListView) findViewById(R.id.film_hot_list);
		mListViewHot.setPullLoadEnable(true);
		mListViewHot.setXListViewListener(this);

		switch_type = (RadioGroup) findViewById(R.id.switch_type);
		// Shows the newest tab and issues its first request. The change listener is attached
		// afterwards, so only later check changes call filmNew or filmHot.
		filmNew();
		switch_type.setOnCheckedChangeListener(this);

		loadnull = (LinearLayout) findViewById(R.id.loadnull);

		mListViewNew.setOnItemClickListener(this);
		mListViewHot.setOnItemClickListener(this);

		// The adapters wrap these same list objects, so the later clear() and addAll() calls
		// become visible through notifyDataSetChanged without rebinding.
		mFileInfoListNew = new ArrayList<FileInfo>();
		mFileInfoListHot = new ArrayList<FileInfo>();
		// 注册下载相关的 BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_UPDATE");
		filter.addAction("ACTION_FINISHED");
		filter.addAction("ACTION_DELETE");
		filter.addAction("ACTION_FAILED");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(filmReceiver, filter);
		
		// mDB is inherited and is created here only if the base class has not already set it.
		if(mDB == null){
			mDB = new ThreadDAOImpl(FilmActivity.this);
		}
		rlSet = (RelativeLayout) findViewById(R.id.rl_activity_film_Set);
		rlSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				startActivity(new Intent(context,SetActivity.class));
			}
		});
	}

	@Override
	public void baseInBackExecute(ResponseData resp) throws JSONException {
		if("success".equals(resp.getStatus())){
			String content = resp.getData();
			JSONArray jsonArray=new JSONArray(content);
			listTemp.clear();
			int len = jsonArray.length();
			String[] params = {"id","film_name", "score", "url","img","intro","actor", "director", "type",
					"duration", "start", "end","pics","wantsee","comments_num","produced_region","alias","comments"};
			for(int i=0; i<len; i++){
				JSONObject object = jsonArray.getJSONObject(i);
				Map<String, String> map = parseJsonObjToString(object, params);
				fileInfo=new FileInfo(Integer.valueOf(map.get("id")), map.get("url"), map.get("film_name"), 0, 0);
				fileInfo.setImg_url(map.get("img"));
				fileInfo.setScore(map.get("score"));
				fileInfo.setIntro(map.get("intro"));
				fileInfo.setActor(map.get("actor"));
				fileInfo.setDirector(map.get("director"));
				fileInfo.setType(map.get("type"));
				fileInfo.setPlaytime(map.get("duration"));
				fileInfo.setStart(Integer.valueOf(map.get("start")));
				fileInfo.setEnd(Integer.valueOf(map.get("end")));
				fileInfo.setFilm_poster(map.get("pics"));
				fileInfo.setWantsee(Integer.parseInt(map.get("wantsee")));
				fileInfo.setComments_num(Integer.valueOf(map.get("comments_num")));
				fileInfo.setProduced_region(map.get("produced_region"));
				fileInfo.setAlias(map.get("alias"));
				fileInfo.setComments(map.get("comments"));
				// For a film already stored locally, this copies its saved status and marks the
				// download as pending. Any exception, including a failed or empty lookup, is
				// swallowed, so the film keeps its defaults and is still added.
				try{
					FileInfo tfileInfo = mDB.getFileInfosById(fileInfo.getId());
					fileInfo.setStatus(tfileInfo.getStatus());
					fileInfo.setDownstatus(DownloadService.STATUS_PENDDING);
				}catch(Exception e){
					;
				}
				listTemp.add(fileInfo);
			}
		}

	}

	@Override
	public void basePostExecute(ResponseData resp) {
		onLoad();
		if ("success".equals(resp.getStatus())) {
			if (loadedNew) {
				if (isNewRefresh) {
					// 如果是下拉刷新，先清空原有的列表
					mFileInfoListNew.clear();
					isNewRefresh = false;
				} 
				// 添加到电影列表
				mFileInfoListNew.addAll(loaded);
				// This always shows the tab the result belongs to; FilmRequest.postExecute
				// switches back afterwards if the user has since changed tabs.
				mListViewHot.setVisibility(View.GONE);
				if(!mListViewNew.getPullLoadEnable()){
					mListViewNew.setPullLoadEnable(true);
				}
				if(mFileInfoListNew.size()==0){
					mListViewNew.setVisibility(View.GONE);
					loadnull.setVisibility(View.VISIBLE);
				}else{
					mListViewNew.setVisibility(View.VISIBLE);
					loadnull.setVisibility(View.GONE);
				}
				// listview 数据适配
				if (mAdapterNew == null) {
					// The adapter is also null after onRefresh, in which case a fresh adapter is
					// bound to the same list.
					mAdapterNew = new FileListAdapter(mFileInfoListNew,this);
					mListViewNew.setAdapter(mAdapterNew);
				} else {
					// 当listview已经存在的时候，只需更新 适配器即可
					mAdapterNew.notifyDataSetChanged();
				}
				// The counter advances only on success, so a failed load-more retries the same
				// page. Example: pN starts at 1, the first page succeeds, pN becomes 2, and the
				// next onLoadMore sends p=2.
				pN = pN + 1;
            } else {
            	if (isHotRefresh) {
					// 如果是下拉刷新，先清空原有的列表
            		mFileInfoListHot.clear();
            		isHotRefresh = false;
				} 
				// 添加到电影列表
            	mFileInfoListHot.addAll(loaded);
            	mListViewNew.setVisibility(View.GONE);
            	if(!mListViewHot.getPullLoadEnable()){
            		mListViewHot.setPullLoadEnable(true);
				}
            	if(mFileInfoListHot.size()==0){
            		mListViewHot.setVisibility(View.GONE);
            		loadnull.setVisibility(View.VISIBLE);
				}else{
					mListViewHot.setVisibility(View.VISIBLE);
					loadnull.setVisibility(View.GONE);
				}
            	// listview 数据适配
            	if (mAdapterHot == null) {
            		mAdapterHot = new FileListAdapter(mFileInfoListHot,this);
            		mListViewHot.setAdapter(mAdapterHot);
            	} else {
            		// 当listview已经存在的时候，只需更新 适配器即可
            		mAdapterHot.notifyDataSetChanged();
            	}
            	pH = pH + 1;
			}
			
		} else {
			if(loadedNew){
				if (mFileInfoListNew.size() <= 0) {
					//获取数据库中的数据
					mFileInfoListNew.addAll(mDB.getFileInfos());
					if(mFileInfoListNew.size() >0){
						for(FileInfo fi:mFileInfoListNew){
							fi.setDownstatus(DownloadService.STATUS_PENDDING);
						}
						mListViewNew.setVisibility(View.VISIBLE);
						loadnull.setVisibility(View.GONE);
						if(mListViewNew.getPullLoadEnable()){
							// Stored rows cannot be paged from the server, so load-more is
							// disabled until a later success turns it back on.
							mListViewNew.setPullLoadEnable(false);
						}
						// listview 数据适配
						if (mAdapterNew == null) {
							mAdapterNew = new FileListAdapter(mFileInfoListNew,this);
							mListViewNew.setAdapter(mAdapterNew);
						} else {
							// 当listview已经存在的时候，只需更新 适配器即可
							mAdapterNew.notifyDataSetChanged();
						}
					}else{
						mListViewNew.setVisibility(View.GONE);
						loadnull.setVisibility(View.VISIBLE);
					}
				} else {
					// The tab already has rows, so they stay and the failure message appears in
					// the list footer.
					mListViewNew.mFooterView.mHintView.setText(resp.getMsg());
					mListViewNew.setVisibility(View.VISIBLE);
					loadnull.setVisibility(View.GONE);
				}
			}else{
				if (mFileInfoListHot.size() <= 0) {
					//获取数据库中的数据
					mFileInfoListHot.addAll(mDB.getFileInfoOrder("score"));
					if(mFileInfoListHot.size() >0){
						for(FileInfo fi:mFileInfoListHot){
							fi.setDownstatus(DownloadService.STATUS_PENDDING);
						}
						mListViewHot.setVisibility(View.VISIBLE);
						loadnull.setVisibility(View.GONE);
						if(mListViewHot.getPullLoadEnable()){
							mListViewHot.setPullLoadEnable(false);
						}
						// listview 数据适配
						if (mAdapterHot == null) {
							mAdapterHot = new FileListAdapter(mFileInfoListHot,this);
							mListViewHot.setAdapter(mAdapterHot);
						} else {
							// 当listview已经存在的时候，只需更新 适配器即可
							mAdapterHot.notifyDataSetChanged();
						}
					}else{
						mListViewHot.setVisibility(View.GONE);
						loadnull.setVisibility(View.VISIBLE);
					}
				} else {
					mListViewHot.mFooterView.mHintView.setText(resp.getMsg());
					mListViewHot.setVisibility(View.VISIBLE);
					loadnull.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Stops both the refresh and load-more indicators, but only on the tab that issued this
	 * result.
	 */
	private void onLoad() {
		Time time = new Time();
		time.setToNow();
		if (loadedNew) {
			mListViewNew.stopRefresh();
			mListViewNew.stopLoadMore();
		} else {
			mListViewHot.stopRefresh();
			mListViewHot.stopLoadMore();
		}
	}

	/** 每个列表请求记住发出它的标签页，结果只交给那个标签页 */
	@Override
	public ListThread getListThread(BaseActivity baseActivity) {
		return ListThread.getInstance(this, new FilmRequest());
	}

	@Override
	public MyThread getMyThread(BaseActivity baseActivity, String alertMsg) {
		// Each call builds a new FilmRequest, so the tab is fixed when the thread is created. pd
		// is the inherited progress dialog.
		return MyThread.getInstance(this, new FilmRequest(), pd, alertMsg);
	}

	/** 一次列表请求：发出时的标签页和它自己解析出的影片 */
	private class FilmRequest implements NetThread {
		/**
		 * Captured from isNew when the request object is created, not when its result arrives.
		 */
		private final boolean forNew = isNew;
		private List<FileInfo> films;

		@Override
		public void preExecute() {
			basePreExecute();
		}

		@Override
		public void inBackExecute(ResponseData resp) throws JSONException {
			baseInBackExecute(resp);
			// A private copy is taken because the shared listTemp is cleared by the next
			// response's parse.
			films = new ArrayList<FileInfo>(listTemp);
		}

		@Override
		public void postExecute(ResponseData resp) {
			// These shared fields must be set before basePostExecute, which reads them along with
			// onLoad.
			loaded = films;
			loadedNew = forNew;
			basePostExecute(resp);
			// 结果属于另一个标签页时，仍显示当前的标签页
			if (forNew != isNew) {
				if (isNew) {
					filmNew();
				} else {
					filmHot();
				}
			}
		}
	}

	/**
	 * 下拉刷新，清空列表
	 */
	@Override
	public void onRefresh() {
		// Resets the tab's page counter to 1 and sets its refresh flag. The adapter is set to null
		// so basePostExecute binds a new one to the list it has cleared. Hot requests add
		// order=score; this local paramsName shadows the field.
		if(isNew){
			isNewRefresh = true;
			// 当listview已经存在的时候，只需更新 适配器即可
			if(mAdapterNew!=null){
				mAdapterNew.notifyDataSetChanged();
				mAdapterNew=null;
			}
			pN=1;
			String[] paramsValue = new String[]{pN+""};


			startListThread(ConfigUtil.filmUrl, paramsName, paramsValue);
		}else{
			isHotRefresh = true;
			// 当listview已经存在的时候，只需更新 适配器即可
			if(mAdapterHot!=null){
				mAdapterHot.notifyDataSetChanged();
				mAdapterHot=null;
			}
			pH=1;
			String[] paramsName=new String[]{"p","order"};
			String[] paramsValue = new String[]{pH+"","score"};
			startListThread(ConfigUtil.filmUrl, paramsName, paramsValue);
		}
	}

	@Override
	public void onLoadMore() {
		// Sends the tab's current page counter, which already points at the page after the last
		// successful load.
		if(isNew){
			String[] paramsName1=new String[]{"p"};
			String[] paramsValue = new String[]{pN+""};
			startListThread(ConfigUtil.filmUrl, paramsName1, paramsValue);
		}else{
			String[] paramsName1=new String[]{"p","order"};
			String[] paramsValue = new String[]{pH+"","score"};
			startListThread(ConfigUtil.filmUrl, paramsName1, paramsValue);
		}
	}

	/**
	 * 列表点击监听
	 * 拿到这个监听，就拿到了 FileInfo对象
	 * 就可以在intent中传递过去。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if(isNew){
			Intent intent = new Intent(getApplicationContext(), FilmInfoActivity.class);
			// position is shifted down by one before indexing the tab's list, so row 1 maps to the
			// first film; position 0 would give index -1 and throw.
			FileInfo fileInfo = mFileInfoListNew.get(position - 1);
			// 传递文件信息对象过去
			intent.putExtra("fileInfo", fileInfo);
			startActivity(intent);
		}else{
			Intent intent = new Intent(getApplicationContext(),FilmInfoActivity.class);
			FileInfo fileInfo = mFileInfoListHot.get(position-1);
			// 传递文件信息对象过去
			intent.putExtra("fileInfo", fileInfo);
			startActivity(intent);
		}
	}


	@Override
	protected void onResume() {
		// Only the visible tab's adapter is redrawn from its list when the activity returns to the
		// foreground.
		if(isNew){
			// 当listview已经存在的时候，只需更新 适配器即可
			if(mAdapterNew!=null){
				mAdapterNew.notifyDataSetChanged();
			}
		}else{
			// 当listview已经存在的时候，只需更新 适配器即可
			if(mAdapterHot!=null){
				mAdapterHot.notifyDataSetChanged();
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances registerReceiver in initViews. The vibrator is stopped in case
		// notificationUpdate started a pattern.
		unregisterReceiver(filmReceiver);
		if(vibrator!=null){
			vibrator.cancel();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loadnull:
				// Re-requests filmUrl with no parameters and no alert message.
				startThreadTask(ConfigUtil.filmUrl, null, null, null);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab changes go through filmNew or filmHot, which also toggle the two lists' visibility.
		switch (checkedId) {
			case R.id.film_new:
				filmNew();
				break;
			case R.id.film_hot:
				filmHot();
				break;
			default:
				break;
		}
	}
	private void filmNew(){
		isNew = true;
		isHot = false;
		mListViewNew.setVisibility(View.VISIBLE);
		mListViewHot.setVisibility(View.GONE);
		String[] paramsValue = new String[]{pN+""};
		//第一次进入更新数据，之后有更新再用下拉刷新
		if(first_new){
			// The first request uses the current pN (1 on entry) with an empty alert message.
			startThreadTask(ConfigUtil.filmUrl, paramsName, paramsValue, "");
			first_new =false;
		}
	}
	private void filmHot(){
		isHot = true;
		isNew = false;
		mListViewNew.setVisibility(View.GONE);
		mListViewHot.setVisibility(View.VISIBLE);
		String[] paramsName1=new String[]{"p","order"};
		String[] paramsValue = new String[]{pH+"","score"};
		//第一次进入更新数据，之后有更新再用下拉刷新
		if(first_hot){
			startThreadTask(ConfigUtil.filmUrl, paramsName1, paramsValue, "");
			first_hot =false;
		}
	}

	/** 点击播放按钮，接收反回的值 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "接收返回值");
		// Result code 1 means playback went past the end, so the user is asked to confirm deleting
		// the file. A null data intent throws inside the try and is swallowed, so no dialog
		// appears. Code 2 is only logged.
		switch (resultCode) {
			case 1:
				Log.i(TAG, "播放超过片尾");
				// 接收，播放过的线程，去更新状态。
				try {
					final FileInfo pFileInfo = (FileInfo) data.getSerializableExtra("playFileInfo");
					SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
							.setTitleText("您确定看完了吗?")
							.setContentText("确定之后,将为您删除影片腾出手机空间!")
							.setCancelText("还没呢")
							.setConfirmText("确  定")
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
									// 修改文件的 下载状态,将文件清理
                                    clearSDB(pFileInfo);
									if(mAdapterNew != null){
										mAdapterNew.updateUI(pFileInfo, DownloadService.STATUS_PENDDING, ConfigUtil.FILEDOWNSTATUS[0]);
									}
									if(mAdapterHot != null){
										mAdapterHot.updateUI(pFileInfo, DownloadService.STATUS_PENDDING, ConfigUtil.FILEDOWNSTATUS[0]);
									}
								}
							});
					sDialog.show();
				} catch (Exception e) {
				}
				break;
			case 2:
				Log.i(TAG, "播放未超过片尾");
				break;
			default:
				break;
		}
	}

	/**
	 * Deletes the film's local file first, then resets the stored row for its id, so the list no
	 * longer shows it as downloaded.
	 */
	private void clearSDB(FileInfo pInfo) {
		FileHelper fh = new FileHelper(this);
		fh.deleteFile(pInfo.getLocal());
		// 修改 数据库，初始化刚刚删除的文件信息
		mDB.updateFileInfo(pInfo.getId(), 0, null, 0L);
		showToast("处理成功！");
	}


	/**
	 * Returns true only when the package manager finds the package; NameNotFoundException leaves
	 * packageInfo null, which gives false.
	 */
	private boolean detectApk(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 下载推送的apk的runnable
	 * @param url
	 */
	private void load_apk(final String url){
		// If the apk already exists at the fixed path, installation is queued immediately.
		// Otherwise DownloadApp runs on a new thread with this handler and the file name ad.apk.
		// Exceptions are printed; the outer catch also shows a toast.
		File mFile = new File(ConfigUtil.download_path + "/apks/ad.apk");
		if (mFile.exists()) {
			handler.sendEmptyMessage(INSTALL_APK);
		} else {
			try {
				new Thread() {
					@Override
					public void run() {
						try {
							DownloadApp app = new DownloadApp(url,
									handler, "ad.apk", null,
									FilmActivity.this);
							app.download();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
				showToast("下载异常"+e.getMessage());
			}
		}
	}
	/**
	 * Created by showCustomizeNotification and modified by notificationUpdate, so the handler must
	 * receive DOWNLOAD_APK_START before DOING or DONE.
	 */
	NotificationManager mnotiManager;
	Notification noti;

	@SuppressWarnings("deprecation")
	private void showCustomizeNotification(String size){
		// 定义Notification的各种属性
		CharSequence tickerText = "正在下载";//通知首次出现在通知栏，带上升动画效果的
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();//通知产生的时间，会在通知信息里显示
		// The timestamp is set 10 seconds ahead of now. FLAG_INSISTENT makes the notification
		// sound repeat until the notification is cancelled or opened.
		noti = new Notification(icon,tickerText,when+10000);//创建Notification
		noti.flags = Notification.FLAG_INSISTENT;
		// 定义下拉通知栏时要展现的内容信息
		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification);
		remoteView.setImageViewResource(R.id.notification_progress_layout_iv, R.drawable.ic_launcher);
		remoteView.setTextViewText(R.id.notification_progress_layout_tv_title, "正在下载...");
		remoteView.setTextViewText(R.id.notification_progress_layout_tv_content, size);
		
		noti.contentView = remoteView;

		mnotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 is the same id that notificationUpdate re-posts and the DONE case cancels.
		mnotiManager.notify(0,noti);
	}
	
	@SuppressLint("NewApi")
	private void notificationUpdate(long totalLen,long totalFinish,int state){
		int finish = 0;
		switch(state){
			case ConfigUtil.DOWNLOAD_APK_DOING:
				if(totalLen > 0){
					// The multiplication happens in long before dividing, so large files do not
					// overflow. Example: 500,000 of 2,000,000 bytes gives 50. A totalLen of 0
					// leaves finish at 0 and avoids dividing by zero.
					finish = (int) ((totalFinish * 100) / totalLen);
				}
				noti.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, finish+"%");
				noti.contentView.setProgressBar(R.id.notification_progress_layout_pb, 100, finish, false);
				break;
			case ConfigUtil.DOWNLOAD_APK_DONE:
				noti.contentView.setTextViewText(R.id.notification_progress_layout_tv_title, "下载完成");
				noti.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, "100%");
				noti.contentView.setProgressBar(R.id.notification_progress_layout_pb, 100, 100, false);

				// 处理通知，震动和声音etc
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
				ringtone.play();
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// Wait 100 ms, vibrate 400 ms, wait 100 ms, vibrate 400 ms; a repeat index of -1
				// plays the pattern once.
				long [] pattern = {100,400,100,400};   // 停止 开启 停止 开启
				vibrator.vibrate(pattern,-1);           //不重复
				break;
		}
		mnotiManager.notify(0, noti);
	}



	private Vibrator vibrator;
	private long progress;
	int[] imageResId;
	/**
	 * Message code posted by load_apk and by the DONE case to open the downloaded apk.
	 */
	private static final int INSTALL_APK = 9;
	String imgs; 
	/**
	 * Runs on the thread that created it. DONE updates the notification, queues INSTALL_APK and
	 * then cancels notification 0; the queued message is handled only after this one returns.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ConfigUtil.DOWNLOAD_APK_START:
				showCustomizeNotification(ToolUtil.formartSize(msg.getData().getLong("totalLen")));
				break;
			case ConfigUtil.DOWNLOAD_APK_DOING:
				notificationUpdate(msg.getData().getLong("totalLen"),msg.getData().getLong("totalFinish"),ConfigUtil.DOWNLOAD_APK_DOING);
				break;
			case ConfigUtil.DOWNLOAD_APK_DONE:
				notificationUpdate(0, 0, ConfigUtil.DOWNLOAD_APK_DONE);
				handler.sendEmptyMessage(INSTALL_APK);
				mnotiManager.cancel(0);
				break;
			case INSTALL_APK:// 打开文件
				File mFile = new File(ConfigUtil.download_path + "/apks/ad.apk");
				if (mFile.exists()) {
					try {
						// 安装之前 将安装包 权限改为 644
						String fileRight = "chmod 644 " + mFile;
						Runtime runtime = Runtime.getRuntime();
						runtime.exec(fileRight);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 开启意图 安装
					Intent intent = new Intent();
					// 执行动作
					intent.setAction(Intent.ACTION_VIEW);
					// ACTION_VIEW with the package-archive MIME type opens the system installer
					// for the file.
					intent.setDataAndType(Uri.fromFile(mFile),
							"application/vnd.android.package-archive");
					// 执行
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		};
	};
}
