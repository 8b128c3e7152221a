/*
 * Binds film records to list rows that show a poster, details, progress and either a download or a
 * play button. getView reuses a row only when its name tag matches the item's id. When it inflates
 * a row, it fills in static details, hides the buttons for items without a URL and checks the
 * stored status. On every bind it resets progress, the button label and clickability, and chooses
 * between download and play controls. updateProgress and updateUI patch the matching list item by
 * id and rebind the list.
 */
package com.calrinix.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrinix.R;
import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAO;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.player.PlayVideo;
import com.calrinix.service.DownloadService;
import com.calrinix.utils.ConfigUtil;

import java.util.List;

public class FileListAdapter extends MyBaseAdapter{
	
	private static String TAG = FileListAdapter.class.getSimpleName();
	
	private List<FileInfo> mList;
	private Context mContext;
	boolean isFinished = false;
	/**
	 * Each inflation's lookup overwrites this; the play listener set at inflation gets this
	 * database record, not the list item.
	 */
	FileInfo find_fileInfo;
	ThreadDAO mDb;
	int isPauseStatus = 0;
	
	public FileListAdapter(List<FileInfo> mList, Context mContext) {
		super(mList, mContext);
		this.mList = mList;
		this.mContext = mContext;
		mDb = new ThreadDAOImpl(mContext);
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){

		ViewHolder viewHolder = null;
		final FileInfo fileInfo = mList.get(position);
		// The holder read here is kept only if the row's id tag matches; otherwise a new row and
		// holder are built below.
		if(convertView!=null){
			viewHolder=(ViewHolder) convertView.getTag();
			if(!viewHolder.mFileName.getTag().equals(fileInfo.getId())){
				convertView=null;
			}
		}
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_film, null);
			viewHolder = new ViewHolder(
					(TextView)convertView.findViewById(R.id.tv_fileName), 
					(ProgressBar)convertView.findViewById(R.id.pb_progress),
					(Button)convertView.findViewById(R.id.btn_continue),
					(Button)convertView.findViewById(R.id.btn_pause),
					(Button)convertView.findViewById(R.id.btn_play_video));
			convertView.setTag(viewHolder);
			viewHolder.wantsee = (TextView) convertView.findViewById(R.id.tv_item_film_WantSee);
			viewHolder.icon_can_play = (FrameLayout) convertView.findViewById(R.id.icon_can_play);
			viewHolder.film_poster = (ImageView) convertView.findViewById(R.id.film_poster);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score);
			viewHolder.intro = (TextView) convertView.findViewById(R.id.intro);
			viewHolder.actor = (TextView) convertView.findViewById(R.id.actor);
			viewHolder.comments = (TextView) convertView.findViewById(R.id.tv_item_film_Remark);
			if (!TextUtils.isEmpty(fileInfo.getImg_url())) {
				Glide.with(mContext).load(fileInfo.getImg_url()).centerCrop().placeholder(R.drawable.default_load).crossFade().into(viewHolder.film_poster);
			}		
			viewHolder.wantsee.setText("已赞"+fileInfo.getWantsee()+"人");
			viewHolder.score.setText(fileInfo.getScore());
			viewHolder.intro.setText("　　"+fileInfo.getIntro());
			viewHolder.actor.setText("主演："+fileInfo.getActor());
			viewHolder.mFileName.setText(fileInfo.getFileName());
			viewHolder.comments.setText("评论"+fileInfo.getComments_num()+"条");
			viewHolder.mProgressBar.setMax(100);			
			//没有下载地址时隐藏按钮
			if(TextUtils.isEmpty(fileInfo.getUrl())){
				viewHolder.mDown.setVisibility(View.GONE);
				viewHolder.mPause.setVisibility(View.GONE);
				viewHolder.mPlayVideo.setVisibility(View.GONE);
			}
			
			//直接更新UI->可播放
			try {
				// Any exception from the lookup is swallowed. A missing record or one with a
				// non-positive id shows download instead of play.
				find_fileInfo = mDb.getFileInfosById(fileInfo.getId());				
				if(find_fileInfo!=null && find_fileInfo.getId()>0){
					if(ConfigUtil.FILEDOWNSTATUS[2] == find_fileInfo.getStatus()){
						//下载完成,显示播放按钮
						viewHolder.mDown.setVisibility(View.GONE);
						viewHolder.mPlayVideo.setVisibility(View.VISIBLE);
						viewHolder.mPlayVideo.setOnClickListener(new PlayVideo(mContext, find_fileInfo));						
						viewHolder.icon_can_play.setVisibility(View.VISIBLE);
					}else if(ConfigUtil.FILEDOWNSTATUS[1] == find_fileInfo.getStatus()){
						viewHolder.mDown.setVisibility(View.VISIBLE);
						viewHolder.mPlayVideo.setVisibility(View.GONE);
					
					}
				}else{
					viewHolder.mPlayVideo.setVisibility(View.GONE);
					viewHolder.mDown.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {}

			viewHolder.mFileName.setTag(fileInfo.getId());
			
			convertView.setTag(viewHolder);
		}						
		// Set on every bind because a reused row may still show an earlier value; it is read
		// against the maximum of 100 set at inflation.
		viewHolder.mProgressBar.setProgress(fileInfo.getFinished());
		//点击事件
		final Button btn_down = viewHolder.mDown;
		// Disables the button until the next bind, where the status switch below makes it
		// clickable again. Statuses other than pending, running, paused and error do nothing
		// on click.
		viewHolder.mDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DownloadService.class);
				switch (fileInfo.getDownstatus()) {
				case DownloadService.STATUS_PENDDING : //下载
				case DownloadService.STATUS_PAUSED : //继续下载	
				case DownloadService.STATUS_ERROR : //重试
						btn_down.setText("稍等");
						btn_down.setClickable(false);
						intent.setAction("ACTION_START");
						intent.putExtra("fileInfo", fileInfo);
						mContext.startService(intent);
						break;
				case DownloadService.STATUS_RUNNING : //下载中	
						btn_down.setText("稍等");
						btn_down.setClickable(false);					
						intent.setAction("ACTION_STOP");
						intent.putExtra("fileInfo", fileInfo);
						mContext.startService(intent);
						break;
				default :
						break;
				}
				
			}
		});
		// The label names the action a click triggers for the status, and re-enabling here undoes
		// the click's disable once updateProgress or updateUI causes a rebind. Other statuses
		// leave label and clickability as they were.
		switch (fileInfo.getDownstatus()) {
		case DownloadService.STATUS_PENDDING :
				viewHolder.mDown.setText("下载");
				viewHolder.mDown.setClickable(true);
				break;
		case DownloadService.STATUS_RUNNING : 
				viewHolder.mDown.setText("暂停");
				viewHolder.mDown.setClickable(true);
				break;
		case DownloadService.STATUS_PAUSED :
				viewHolder.mDown.setText("继续");
				viewHolder.mDown.setClickable(true);
				break;
		case DownloadService.STATUS_ERROR :
				viewHolder.mDown.setText("重试");
				viewHolder.mDown.setClickable(true);
				break;
		default :
				break;
		}
		// Priority: positive progress keeps the bar and the download button, and negative progress
		// switches to play. Zero progress falls through to the stored status, where
		// FILEDOWNSTATUS[2] shows play and anything else shows the download button with the bar
		// hidden.
		if(fileInfo.getFinished()>0){//进度
			viewHolder.mProgressBar.setVisibility(View.VISIBLE);
			viewHolder.mDown.setVisibility(View.VISIBLE);
			viewHolder.mPlayVideo.setVisibility(View.GONE);
		} else if(fileInfo.getFinished()<0){//播放按钮
			viewHolder.mProgressBar.setVisibility(View.INVISIBLE);
			viewHolder.mDown.setVisibility(View.GONE);
			viewHolder.mPlayVideo.setVisibility(View.VISIBLE);
			// Reads the record from the database on each such bind, so the play listener gets the
			// stored record rather than the list item.
			FileInfo over_fileInfo = mDb.getFileInfosById(fileInfo.getId());
			Log.i(TAG, "设置播放"+over_fileInfo.getId()+"-"+over_fileInfo.getId());
			viewHolder.mPlayVideo.setOnClickListener(new PlayVideo(mContext, over_fileInfo));
			viewHolder.icon_can_play.setVisibility(View.VISIBLE);
			
		}else if(fileInfo.getStatus() == ConfigUtil.FILEDOWNSTATUS[2]) {
			viewHolder.mProgressBar.setVisibility(View.INVISIBLE);
			viewHolder.mDown.setVisibility(View.GONE);
			viewHolder.mPlayVideo.setVisibility(View.VISIBLE);
			// Same as the negative-progress branch: the play listener receives a fresh database
			// record on each bind.
			viewHolder.mPlayVideo.setOnClickListener(new PlayVideo(mContext, mDb.getFileInfosById(fileInfo.getId())));
			viewHolder.icon_can_play.setVisibility(View.VISIBLE);
			
		}else{
			viewHolder.mProgressBar.setVisibility(View.INVISIBLE);
			viewHolder.mDown.setVisibility(View.VISIBLE);
			viewHolder.mPlayVideo.setVisibility(View.GONE);
			viewHolder.icon_can_play.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	* 更新ui
	* 
	* @param fileInfo
	* @param finished
	*/
	public void updateProgress(FileInfo fileInfo,int finished) {
		//根据id更新ui,遍历
		FileInfo uFileInfo = null;
		// Linear scan by id; only the first match is updated and an unknown id does nothing.
		// Progress comes from finished, and the download status from the passed fileInfo.
		for (FileInfo mFileInfo : mList) {
			if (fileInfo.getId() == mFileInfo.getId()) {
				uFileInfo = mFileInfo;
				break;
			}
		}
		if (uFileInfo != null) {
			//更新下载进度
			uFileInfo.setFinished(finished);
			uFileInfo.setDownstatus(fileInfo.getDownstatus());
			notifyDataSetChanged();
		}
	}
	/**
	* 更新ui->播放按钮
	* 
	* @param uInfo
	* @param downstatus
	* @param status
	*/
	public void updateUI(FileInfo uInfo,int downstatus,int status) {
		//根据id更新ui,遍历
		FileInfo uFileInfo = null;
		// Resets the matching item to zero progress and no local path with the given statuses, so
		// the next bind falls through to the status checks: FILEDOWNSTATUS[2] shows play, and
		// anything else shows download.
		for (FileInfo mFileInfo : mList) {
			if (uInfo.getId() == mFileInfo.getId()) {
				uFileInfo = mFileInfo;
				break;
			}
		}
		if (uFileInfo != null) {
			//重置下载进度和状态
			uFileInfo.setFinished(0);
			uFileInfo.setLocal(null);
			uFileInfo.setStatus(status);
			uFileInfo.setDownstatus(downstatus);
			notifyDataSetChanged();
			
		}
	}	

	//属性集合(视频，下载进度条，下载按钮，暂停状态，播放)
	private static class ViewHolder{
		/**
		 * mPause is only ever hidden, for items without a URL; no listener is set on it.
		 */
		TextView mFileName;//文件名
		ProgressBar mProgressBar;
		Button mDown;
		Button mPause;
		Button mPlayVideo;
		
		TextView wantsee;
		ImageView film_poster;
		TextView score,intro,actor;
		FrameLayout icon_can_play;//播放
		TextView comments;
		public ViewHolder(TextView mFileName,ProgressBar mProgressBar,Button mDown,Button mPause,Button mPlayVideo){
			this.mFileName = mFileName;
			this.mProgressBar = mProgressBar;
			this.mDown = mDown;
			this.mPause = mPause;
			this.mPlayVideo = mPlayVideo;
			
		}
		
	}
}
