/*
 * Binds download records to list rows that show each file's poster, details, progress and download
 * controls. getView inflates a row only when no reusable row carries the same file id in its name
 * tag, filling in static details and the stored database status at that point. On every bind it
 * then refreshes the checkbox, the listeners, progress, the button label and which panel is
 * visible. The download button sends start or stop intents to DownloadService, and the delete and
 * cancel buttons ask for confirmation before removing the file, its records and the list entry.
 * updateProgress copies fresh values into the matching item and rebinds the list.
 */
package com.calrinix.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrinix.R;
import com.calrinix.activity.BaseActivity;
import com.calrinix.activity.DownManageActivity;
import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAO;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.player.PlayVideo;
import com.calrinix.service.DownloadService;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.FileHelper;
import com.calrinix.utils.ToolUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownListAdapter extends MyBaseAdapter{
	private static String TAG = DownListAdapter.class.getSimpleName();
	
	private List<FileInfo> mList;
	private Context mContext;
	/**
	 * Holds the latest database row read in getView; each inflation overwrites it and only getView
	 * reads it.
	 */
	FileInfo find_fileInfo;//下载的文件
	ThreadDAO mDb;
	private boolean isShowing = false;//是否显示复选框
	/**
	 * Static, so all instances share one map and each new adapter replaces it. Keys are list
	 * positions, not file ids, and removing an item from the list leaves the map unchanged.
	 */
	private static HashMap<Integer, Boolean> isSelected;// 用来控制CheckBox的选中状况
	List<FileInfo> newList = new ArrayList<FileInfo>();

	
	/**
	 * Opens the DAO and seeds each current position as unchecked. Positions added later have no
	 * entry, which the checkbox binding reads as unchecked.
	 */
	public DownListAdapter(List<FileInfo> mList, Context mContext, Boolean isShowing) {
		super(mList, mContext);
		this.mList = mList;
		this.mContext = mContext;
		this.isShowing = isShowing;// 是否显示复选框
		isSelected = new HashMap<Integer, Boolean>();
		mDb = new ThreadDAOImpl(mContext);
		initDatas();
	}
	
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the map shared by every instance; getView reads whichever map is set when a row
	 * binds.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		DownListAdapter.isSelected = isSelected;
	}

	/**
	 * Example: a list of three items yields {0:false, 1:false, 2:false}.
	 */
	private void initDatas() {
		for (int i = 0; i < mList.size(); i++) {
			getIsSelected().put(i, false);
		}

	}
	
	@Override
	public View getView(final int position,View convertView,ViewGroup parent){
		final FileInfo fileInfo = mList.get(position);
		// A recycled row is dropped unless its name tag equals this item's id, because static
		// parts are bound only at inflation. Example: a row built for id 7 that is offered for id
		// 9 is discarded and a new row is inflated.
		if(convertView!=null){
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			if(!viewHolder.mFileName.getTag().equals(fileInfo.getId())){
				convertView = null;
			}
		}
		ViewHolder viewHolder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_down, null);
			viewHolder = new ViewHolder(
					(TextView)convertView.findViewById(R.id.tv_videoName), 
					(ProgressBar)convertView.findViewById(R.id.pb_progress),
					(Button)convertView.findViewById(R.id.btn_down));
			convertView.setTag(viewHolder);
			viewHolder.icon_can_play = (FrameLayout) convertView.findViewById(R.id.icon_can_play);
			viewHolder.film_poster = (ImageView) convertView.findViewById(R.id.film_poster);
			viewHolder.score = (TextView) convertView.findViewById(R.id.tv_videoScore);
			viewHolder.intro = (TextView) convertView.findViewById(R.id.intro);
			viewHolder.actor = (TextView) convertView.findViewById(R.id.actor);
			viewHolder.rl_downed=(RelativeLayout) convertView.findViewById(R.id.rl_downed);
			viewHolder.rl_downing=(RelativeLayout) convertView.findViewById(R.id.rl_downding);
			viewHolder.filesize=(TextView) convertView.findViewById(R.id.filesize);
			viewHolder.tv_sizeAtotal=(TextView) convertView.findViewById(R.id.tv_sizeAtotal);//已下载大小/总大小
			viewHolder.tv_downing=(TextView) convertView.findViewById(R.id.tv_speed);//下载速度
			
			viewHolder.mCancel=(Button) convertView.findViewById(R.id.btn_cancel);//取消下载
			viewHolder.btn_play=(Button) convertView.findViewById(R.id.btn_play);//进入播放
			viewHolder.btn_del=(Button) convertView.findViewById(R.id.btn_del);//删除记录
			
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_item_activity_down_CheckBox);//复选框
			
			// Poster, texts, play listeners and the database lookup run only when a row is
			// inflated. A reused row keeps the bindings from the same file id, which the tag check
			// guarantees.
			if (!TextUtils.isEmpty(fileInfo.getImg_url())) {//背景图片
				Glide.with(mContext).load(fileInfo.getImg_url()).centerCrop().placeholder(R.drawable.default_load).crossFade().into(viewHolder.film_poster);
			}			
			viewHolder.score.setText(fileInfo.getScore());
			viewHolder.intro.setText("　　"+fileInfo.getIntro());
			viewHolder.actor.setText("主演："+fileInfo.getActor());
			viewHolder.mFileName.setText(fileInfo.getFileName());
			viewHolder.mProgressBar.setMax(100);
			
			// Both play listeners keep the list item as it was at inflation and are not rebound on
			// later binds.
			viewHolder.icon_can_play.setOnClickListener(new PlayVideo(mContext, fileInfo));//UI,播放
			viewHolder.btn_play.setOnClickListener(new PlayVideo(mContext, fileInfo));//UI,播放
			
			//数据库读取FileInfo
			try {
				// The stored row decides the first panels: FILEDOWNSTATUS[2] shows the finished
				// panel with the play icon, and FILEDOWNSTATUS[1] shows the downloading panel. Any
				// exception from the lookup is swallowed, which leaves the panels as inflated.
				find_fileInfo = mDb.getFileInfosById(fileInfo.getId());
				if(find_fileInfo!=null && find_fileInfo.getId()>0){
					viewHolder.filesize.setText(ToolUtil.formartSize(find_fileInfo.getFilesize()));
					//文件大小->播放按钮
					if(ConfigUtil.FILEDOWNSTATUS[2] == find_fileInfo.getStatus()){//下载完成
						viewHolder.rl_downing.setVisibility(View.GONE);
						viewHolder.rl_downed.setVisibility(View.VISIBLE);
						viewHolder.icon_can_play.setVisibility(View.VISIBLE);
					}else if(ConfigUtil.FILEDOWNSTATUS[1] == find_fileInfo.getStatus()){//下载中
						viewHolder.rl_downing.setVisibility(View.VISIBLE);
						viewHolder.rl_downed.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {}
			
			// The id tag is set last, and it is the value the reuse check at the top compares
			// against.
			viewHolder.mFileName.setTag(fileInfo.getId());
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		// 每次即便不是重新创建视图时 都要更新状态
		if (isShowing) //是否显示复选框
			viewHolder.cb.setVisibility(View.VISIBLE);
		else 
			viewHolder.cb.setVisibility(View.GONE);
		// A position with no map entry shows as unchecked, because Boolean.TRUE.equals(null) is
		// false.
		viewHolder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		viewHolder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the new state under the position of this bind. The listener is replaced
				// on every bind, so a reused row writes to its current position.
				isSelected.put(position, ((CheckBox) v).isChecked());
			}
		});
		
		// Everything from here runs on every bind, because progress, status, checkbox state and
		// the position the delete listeners hold change while a row is reused.
		viewHolder.btn_del.setOnClickListener(new delListItem(position, fileInfo, "删除"));//删除
		viewHolder.mCancel.setOnClickListener(new delListItem(position, fileInfo, "取消"));//取消
		viewHolder.mProgressBar.setProgress(fileInfo.getFinished());
		// Final copy so that the click listener and the handler can reach the button.
		final Button btn_down = viewHolder.mDown;
		// The button is disabled while the service handles a start or stop. Statuses other than
		// pending, running, paused and error do nothing on click.
		viewHolder.mDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DownloadService.class);				
				// The status is read at click time from the item, which updateProgress may have
				// changed since the bind.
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
		// A new Handler on each bind, tied to the calling thread's Looper. Each bind with one of
		// the four handled statuses posts a message that fires 20000 ms later, and whichever
		// message from this row fires first after a click makes the button clickable again.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.print("执行一次设置按钮可点击");
				btn_down.setClickable(true);
			}	
		};
		// Maps the download status to a button label: pending shows download, running pause,
		// paused resume and error retry. Other values leave the label unchanged.
		switch (fileInfo.getDownstatus()) {
		case DownloadService.STATUS_PENDDING : 
				viewHolder.mDown.setText("下载");
				handler.sendEmptyMessageDelayed(0, 20000);
				break;
		case DownloadService.STATUS_RUNNING : 
				viewHolder.mDown.setText("暂停");
				handler.sendEmptyMessageDelayed(0, 20000);
				break;
		case DownloadService.STATUS_PAUSED : 
				viewHolder.mDown.setText("继续");
				handler.sendEmptyMessageDelayed(0, 20000);
				break;
		case DownloadService.STATUS_ERROR : 
				viewHolder.mDown.setText("重试");
				handler.sendEmptyMessageDelayed(0, 20000);
				break;
		default :
				break;
		}
		// Panel choice in priority order. Positive progress shows the downloading panel with
		// done/total size and speed per second. Negative progress, unless the status is an error,
		// counts as finished. After that the stored status decides. Zero progress with an unknown
		// status hides both panels.
		if(fileInfo.getFinished()>0){//进度
			viewHolder.rl_downing.setVisibility(View.VISIBLE);
			viewHolder.rl_downed.setVisibility(View.GONE);
			viewHolder.tv_sizeAtotal.setText(ToolUtil.formartSize(fileInfo.getDonesize())+"/"+ToolUtil.formartSize(fileInfo.getFilesize()));			
			viewHolder.tv_downing.setText(ToolUtil.formartSize(fileInfo.getSpeed())+"/S");
		} else if(fileInfo.getFinished()<0 && fileInfo.getDownstatus()!=DownloadService.STATUS_ERROR){//播放按钮
			viewHolder.filesize.setText(ToolUtil.formartSize(fileInfo.getFilesize()));
			viewHolder.rl_downing.setVisibility(View.GONE);
			viewHolder.rl_downed.setVisibility(View.VISIBLE);
			viewHolder.icon_can_play.setVisibility(View.VISIBLE);		
		}else if(fileInfo.getStatus() == ConfigUtil.FILEDOWNSTATUS[2]) {
			viewHolder.rl_downing.setVisibility(View.GONE);
			viewHolder.rl_downed.setVisibility(View.VISIBLE);
			viewHolder.icon_can_play.setVisibility(View.VISIBLE);
			// Only a positive size overwrites the text, so a zero size keeps the text set by the
			// lookup at inflation.
			if(fileInfo.getFilesize()>0){
				viewHolder.filesize.setText(ToolUtil.formartSize(fileInfo.getFilesize()));
			}						
		}else if(fileInfo.getStatus() == ConfigUtil.FILEDOWNSTATUS[1]){//下载中
			viewHolder.rl_downing.setVisibility(View.VISIBLE);
			viewHolder.rl_downed.setVisibility(View.GONE);
			viewHolder.icon_can_play.setVisibility(View.GONE);
		}else{
			viewHolder.rl_downing.setVisibility(View.GONE);
			viewHolder.rl_downed.setVisibility(View.GONE);
			viewHolder.icon_can_play.setVisibility(View.GONE);
		}
		return convertView;
	
	}
		
	/**
	* 删除/取消一条文件
	*/
	private class delListItem implements View.OnClickListener{
		/**
		 * Position, item and verb as captured at bind time; the confirm handler removes the mList
		 * entry at this index.
		 */
		int position ;
		FileInfo fileInfo ;
		String msg ;
		/**
		 * msg is the verb shown in the dialog title and text; getView passes either the delete
		 * word or the cancel word.
		 */
		public delListItem(int position, FileInfo fileInfo, String msg) {
			this.position = position;
			this.fileInfo = fileInfo;
			this.msg = msg;
		}
		@Override
		public void onClick(View view) {
			// Nothing changes until the confirm button is pressed; the cancel button only
			// dismisses the dialog.
			new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
			.setTitleText("确定"+msg+"?")
			.setContentText(msg+"之后,将无法播放!")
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
					// In order: the service is told to delete the download, the thread records for
					// the URL are removed, the local file is deleted and the file record is reset
					// with 0, null and 0L.
					Intent intent = new Intent(mContext, DownloadService.class);	
					intent.setAction("ACTION_DELETE");							
					intent.putExtra("fileInfo", fileInfo);					
					mContext.startService(intent);
					mDb.deleteThread(fileInfo.getUrl());						
					new FileHelper(mContext).deleteFile(fileInfo.getLocal());
					mDb.updateFileInfo(fileInfo.getId(), 0, null, 0L);
					// The same dialog switches to a success view that shows the freed size, with
					// its cancel button and both listeners cleared.
					sDialog.setTitleText("处理成功!")
					.setContentText("腾出"+ToolUtil.formartSize(fileInfo.getFilesize())+"空间!")
					.setConfirmText("好的")
					.showCancelButton(false)
					.setCancelClickListener(null)
					.setConfirmClickListener(null)
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					// The size check keeps a stale position from throwing when the list has shrunk
					// since the bind; an out-of-range position leaves the list as it is. When the
					// last item goes, the activity's static list view is hidden and its empty view
					// is shown.
					if(mList.size()>position){//删除列表项
						mList.remove(position);
						notifyDataSetChanged();
						if(mList.size()<=0){
							DownManageActivity.down_listView.setVisibility(View.GONE);
							DownManageActivity.noList.setVisibility(View.VISIBLE);
						}
					}
					// The badge is recomputed from the database count of records with status
					// FILEDOWNSTATUS[1], not from the adapter list.
					List<FileInfo> tlist = mDb.getFileInfos(ConfigUtil.FILEDOWNSTATUS[1]);//重新取正在下载数
					BaseActivity.setBadge(tlist.size());
					}})
					.show();
			}
	}	
	
	/**
	 * Finds the item by id with a linear scan, copies progress, speed, done size, download status,
	 * start, end and file size into it, then rebinds the visible rows. Only the first match is
	 * updated, and an id not in the list is ignored. The passed fileInfo supplies only the id,
	 * start, end and size.
	 */
	public void updateProgress(FileInfo fileInfo,int finished,long done,int speed, int downstatus) {
		FileInfo uFileInfo = null;
		for (FileInfo mFileInfo : mList) {
			if (fileInfo.getId() == mFileInfo.getId()) {
				uFileInfo = mFileInfo;
				break;
			}
		}
		if (uFileInfo != null) {
			uFileInfo.setFinished(finished);
			uFileInfo.setSpeed(speed);
			uFileInfo.setDonesize(done);
			uFileInfo.setDownstatus(downstatus);
			uFileInfo.setStart(fileInfo.getStart());
			uFileInfo.setEnd(fileInfo.getEnd());
			uFileInfo.setFilesize(fileInfo.getFilesize());
			notifyDataSetChanged();
		}
	}
	//属性集合
	private static class ViewHolder{
		/**
		 * The name view's tag holds the file id that getView uses to decide whether a row can be
		 * reused.
		 */
		TextView mFileName;//文件名
		ProgressBar mProgressBar;
		Button mDown;
		CheckBox cb;		
		public ViewHolder(TextView mFileName,ProgressBar mProgressBar,Button mDown){
			this.mFileName = mFileName;
			this.mProgressBar = mProgressBar;
			this.mDown = mDown;
		}
		
		ImageView film_poster;//背景
		TextView score,intro,actor;//评分简介,主演
		FrameLayout icon_can_play;//播放
		RelativeLayout rl_downed,rl_downing;
		TextView filesize,tv_sizeAtotal,tv_downing;
		Button mCancel;//取消下载
		Button btn_play;//播放
		Button btn_del;//删除
		
	}
}
