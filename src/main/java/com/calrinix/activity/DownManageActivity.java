/*
 * Shows the downloaded files stored by ThreadDAO, with live progress from DownloadService and an
 * edit mode for selecting and deleting entries. init inflates the views, registers a receiver for
 * the three download broadcasts, then calls setDownList, which reloads newList from the database
 * and rebinds or refreshes the adapter; onResume calls it again. The edit button posts a message
 * to the handler, which rebuilds the adapter with or without checkboxes. Each deletion goes
 * through a confirmation dialog that tells the service to drop the task, removes the thread
 * records and the file, resets the database row and removes the row from newList.
 */
package com.calrinix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrinix.R;
import com.calrinix.adapters.DownListAdapter;
import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ResponseData;
import com.calrinix.db.ThreadDAO;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.service.DownloadService;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.FileHelper;
import com.calrinix.utils.ToastUtil;
import com.calrinix.utils.ToolUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint("ResourceAsColor")
public class DownManageActivity extends BaseNewActivity implements
		View.OnClickListener {
	private static String TAG = "DonwManageActivity";
	/**
	 * Static fields, so each init overwrites them with the views of the newest instance.
	 */
	public static ListView down_listView;
	public static LinearLayout noList, llAll;
	TextView tvEdit, tvAllSelect, tvDelete, sdSize;
	/**
	 * down_list receives the database result, while newList is the list the adapter is bound to
	 * and the one that deletions shrink.
	 */
	List<FileInfo> down_list = new ArrayList<FileInfo>();
	List<FileInfo> newList = new ArrayList<FileInfo>();
	DownListAdapter mAdapter = null;
	ThreadDAO mDB = null;
	private CheckBox cb;
	private boolean isShow = false;
	PopupWindow pwBottom;
	private LinearLayout llBottom;
	private int checkNums;
	private Context context;
	/**
	 * what 0 leaves edit mode and what 1 enters it. Each case builds a new adapter over newList
	 * with the checkbox flag off or on. isShow is only updated here, after the message is handled,
	 * not at the click itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				mAdapter = new DownListAdapter(newList, context, false);
				down_listView.setAdapter(mAdapter);
				isShow = false;
				llBottom.setVisibility(View.GONE);
				break;
			case 1:
				mAdapter = new DownListAdapter(newList, context, true);
				down_listView.setAdapter(mAdapter);
				isShow = true;
				llBottom.setVisibility(View.VISIBLE);
				break;
			}
		}

	};
	/**
	 * Remembers whether the last select-all click selected everything, and is flipped at the end
	 * of each such click.
	 */
	private boolean isClick = false;
	private View bottomView;

	@Override
	protected void init() {
		setContentView(R.layout.activity_down_manage);
		context = this;
		initViews();
		setListeners();

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_UPDATE");
		filter.addAction("ACTION_FINISHED");
		filter.addAction("ACTION_FAILED");
		// Registered before setDownList runs, and paired with the unregister in onDestroy.
		registerReceiver(mDownReceiver, filter);
		isShow = false;

		// Inflates a detached row layout only to obtain a CheckBox reference for cb; the row is
		// never added to the screen.
		if (newList != null) {
			View cbItem = LayoutInflater.from(context).inflate(
					R.layout.item_activity_down, null);
			cb = (CheckBox) cbItem
					.findViewById(R.id.cb_item_activity_down_CheckBox);
		}
		setDownList();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		down_listView = (ListView) findViewById(R.id.down_list);
		noList = (LinearLayout) findViewById(R.id.nolist);
		tvEdit = (TextView) findViewById(R.id.tv_activity_down_Edit);
		llBottom = (LinearLayout) findViewById(R.id.ll_activity_down_LLBottom);

		tvAllSelect = (TextView) findViewById(R.id.tv_pw_activity_down_Allselect);

		tvDelete = (TextView) findViewById(R.id.tv_pw_activity_down_Delete);

		sdSize = (TextView) findViewById(R.id.sdSize);

		// On the first init isShow still holds its initial false, so the screen starts in normal
		// mode with the bottom bar hidden.
		if (isShow) {
			tvEdit.setText("取消");
			llBottom.setVisibility(View.VISIBLE);
		} else {
			isShow = false;
			tvEdit.setText("编辑");
			llBottom.setVisibility(View.GONE);
			tvAllSelect.setText("全选");
		}
	}

	private void setListeners() {
		tvEdit.setOnClickListener(this);
		tvAllSelect.setOnClickListener(this);
		tvDelete.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activity_down_Edit:// 编辑
			if (newList != null) {
				// The label changes at once, while the adapter swap happens when the handler
				// processes the message.
				if (isShow) {
					Log.i("isShow变为“编辑”", "第二次点击");
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
					tvEdit.setText("编辑");
				} else {
					Log.i("isShow变为“取消”", "第一次点击");
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
					tvEdit.setText("取消");
					tvAllSelect.setText("全选");
				}
			} else {
				llBottom.setVisibility(View.GONE);
				tvEdit.setClickable(false);
				ToastUtil.showToast("下载列表为空，此处不可点击！");
			}
			break;
		case R.id.tv_pw_activity_down_Allselect:// 全选
			// Writes true, or false, for every index from 0 to size-1 into the adapter's static
			// selection map, then redraws. The delete button is made clickable and red only in the
			// select branch.
			if (!isClick) {
				tvAllSelect.setText("取消全选");
				tvDelete.setClickable(true);
				tvDelete.setBackgroundColor(Color.parseColor("#f34538"));
				for (int i = 0; i < newList.size(); i++) {

					DownListAdapter.getIsSelected().put(i, true);
				}
				checkNums = newList.size();
				mAdapter.notifyDataSetChanged();
			} else {
				tvAllSelect.setText("全选");
				tvDelete.setClickable(false);
				tvDelete.setBackgroundColor(getResources().getColor(R.color.remark));
				for (int i = 0; i < newList.size(); i++) {
					DownListAdapter.getIsSelected().put(i, false);
				}
				checkNums = newList.size();
				mAdapter.notifyDataSetChanged();
			}
			isClick = isClick ? false : true;
			break;
		case R.id.tv_pw_activity_down_Delete:// 删除
			if (newList.size() > 0) {
				// One dialog per selected entry; the last one, the highest index, is on top and is
				// answered first, so the lower positions stay valid.
				for (int i = 0; i < newList.size(); i++) {
					// Boolean.TRUE.equals treats an index with no entry in the map as unselected.
					// The flag is cleared before the dialog opens.
					if (Boolean.TRUE.equals(DownListAdapter.getIsSelected().get(i))) {
						DownListAdapter.getIsSelected().put(i, false);
						new delListItem(i, newList.get(i), "").onClick(v);
					}
				}
				tvAllSelect.setText("全选");
			} else {
				// With nothing in newList, only down_list is cleared before the adapter is
				// refreshed.
				down_list.clear();
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * down_list is reassigned to the DAO result, so the clear above only empties the previous
	 * list. newList is cleared and refilled instead of replaced, which keeps the adapter bound to
	 * the same object so notifyDataSetChanged shows the new contents.
	 */
	public void setDownList() {
		down_list.clear();

		if (mDB == null) {
			mDB = new ThreadDAOImpl(this);
		}
		down_list = mDB.getFileInfosDown();

		if (newList != null) {
			newList.clear();
		}
		newList.addAll(down_list);
		// Sums getFilesize over all entries. For example, files of 100 and 250 bytes give 350,
		// which formartSize formats; the remaining figure always shows ConfigUtil.BLOCSIZE.
		useSize = 0;
		for (FileInfo item : newList) {
			useSize += item.getFilesize();
		}
		sdSize.setText("已下载：" + ToolUtil.formartSize(useSize) + "/ 剩余："
				+ ToolUtil.formartSize(ConfigUtil.BLOCSIZE));

		if (newList.size() > 0) {
			for (FileInfo tf : newList) {
				// Entries whose status equals FILEDOWNSTATUS[1] get the pending download state before
				// the adapter draws them.
				if (tf.getStatus() == ConfigUtil.FILEDOWNSTATUS[1]) {
					tf.setDownstatus(DownloadService.STATUS_PENDDING);
				}
			}
			down_listView.setVisibility(View.VISIBLE);
			noList.setVisibility(View.GONE);
		} else {
			down_listView.setVisibility(View.GONE);
			noList.setVisibility(View.VISIBLE);
		}

		// The adapter is created once, with checkboxes hidden; later calls only notify it.
		if (null == mAdapter) {
			Log.i(TAG, "开始初始化Adapter");
			mAdapter = new DownListAdapter(newList, this, false);
			down_listView.setAdapter(mAdapter);
		} else {
			Log.i(TAG, "更新列表");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void baseInBackExecute(ResponseData resp) throws JSONException {
	}

	@Override
	public void basePostExecute(ResponseData resp) {
	}

	long useSize;

	BroadcastReceiver mDownReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action carries the FileInfo under "fileInfo". ACTION_UPDATE reads "finished" as
			// an int and "done" and "sudo" as longs, with sudo cast to int and all defaulting to
			// 0. ACTION_FINISHED passes -1 for all three together with the entry's own download
			// status.
			FileInfo fileInfo = (FileInfo) intent
					.getSerializableExtra("fileInfo");
			if ("ACTION_UPDATE".equals(intent.getAction())) {
				int finised = intent.getIntExtra("finished", 0);
				long done = intent.getLongExtra("done", 0);
				int sudo = (int) intent.getLongExtra("sudo", 0);
				mAdapter.updateProgress(fileInfo, finised, done, sudo,
						fileInfo.getDownstatus());
			} else if ("ACTION_FINISHED".equals(intent
					.getAction())) {
				mAdapter.updateProgress(fileInfo, -1, -1, -1,
						fileInfo.getDownstatus());
			} else if ("ACTION_FAILED".equals(intent.getAction())) {
				Log.e(TAG, "下载异常" + fileInfo.getFileName());
				// The error download state is passed for a failed entry.
				mAdapter.updateProgress(fileInfo, -1, 0, 0, DownloadService.STATUS_ERROR);
			}

		}
	};
	/**
	 * Captures the list position and FileInfo when the dialog is opened. msg is inserted into the
	 * dialog's title and text, and the delete button passes an empty string.
	 */
	private class delListItem implements View.OnClickListener {
		int position;
		FileInfo fileInfo;
		String msg;

		public delListItem(int position, FileInfo fileInfo, String msg) {
			super();
			this.position = position;
			this.fileInfo = fileInfo;
			this.msg = msg;
		}

		@Override
		public void onClick(View arg0) {
			// The cancel button only dismisses the dialog, so nothing changes unless the user
			// confirms.
			new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("确定" + msg + "?")
					.setContentText(msg + "之后,将无法播放!")
					.setCancelText("留下")
					.setConfirmText("确定")
					.showCancelButton(true)
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									// The service is told to delete the task first. The thread
									// records are then removed by URL, the file by local path, and
									// the row is reset through updateFileInfo.
									Intent intent = new Intent(context,
											DownloadService.class);
									// 通知下载服务删除该任务
									intent.setAction("ACTION_DELETE");
									intent.putExtra("fileInfo", fileInfo);
									context.startService(intent);

									// 删除数据库中线程记录
									mDB.deleteThread(fileInfo.getUrl());
									// 删除文件
									FileHelper fh = new FileHelper(context);
									fh.deleteFile(fileInfo.getLocal());
									//修改数据库状态
									mDB.updateFileInfo(fileInfo.getId(), 0,
											null, 0);

									// The same dialog is switched to the success type and shows
									// the size of the freed file, with both click listeners
									// cleared.
									sDialog.setTitleText("处理成功!")
											.setContentText(
													"腾出"
															+ ToolUtil
																	.formartSize(fileInfo
																			.getFilesize())
															+ "空间!")
											.setConfirmText("好的")
											.showCancelButton(false)
											.setCancelClickListener(null)
											.setConfirmClickListener(null)
											.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

									// The position was captured when the dialog opened, so it is
									// checked against the current size. For example, if a list of
									// 3 has already lost one entry, position 2 fails 2 > 2 and
									// nothing is removed.
									if (newList.size() > position) {
										newList.remove(position);
										notifyDataSetChanged();

										if (newList.size() <= 0) {

											down_listView
													.setVisibility(View.GONE);
											noList.setVisibility(View.VISIBLE);
										}
									}

									// The badge count is queried again from the database, counting
									// entries whose status is FILEDOWNSTATUS[1].
									List<FileInfo> tlist = mDB.getFileInfos(ConfigUtil.FILEDOWNSTATUS[1]);
									BaseActivity.setBadge(tlist.size());

								}
							}).show();
		}

		protected void notifyDataSetChanged() {
			mAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "接收返回值");
		
		// Result code 1 asks whether to delete the file that was just played, and confirming
		// passes the "playFileInfo" extra to clearSDB. Any exception while reading the extra or
		// building the dialog is caught and ignored, so no dialog appears.
		switch (resultCode) {
		case 1:// 超过片尾
			
			Log.i(TAG, "播放超过片尾");
			try{
			final FileInfo pFileInfo = (FileInfo) data
					.getSerializableExtra("playFileInfo");
			SweetAlertDialog sDialog = new SweetAlertDialog(this,
					SweetAlertDialog.WARNING_TYPE)
					.setTitleText("您确定看完了吗?")
					.setContentText("确定之后,将为您删除影片腾出手机空间!")
					.setCancelText("还没呢")
					.setConfirmText("确  定")
					.showCancelButton(true)
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									clearSDB(pFileInfo);
								}
							});
			sDialog.show();

			}catch (Exception e) {
			
			}

			break;
		case 2:// 未超过片尾
			Log.i(TAG, "播放未超过片尾");

			break;
		default:
			Log.d(TAG, "默认状态");
			break;
		}
	
	}

	/**
	 * 清理存储卡空间
	 * 
	 * @param pInfo
	 */
	private void clearSDB(FileInfo pInfo) {
		// Deletes the local file and resets the database row, then rebuilds the list through
		// setDownList. Unlike delListItem, it sends nothing to DownloadService and keeps the
		// thread records.
		FileHelper fh = new FileHelper(this);
		fh.deleteFile(pInfo.getLocal());
		//修改数据库状态
		mDB.updateFileInfo(pInfo.getId(), 0, null, 0);
		setDownList();
		showToast("处理成功！");
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");

		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Reloads the list each time the screen returns, so changes made while it was hidden are
		// shown.
		setDownList();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mDownReceiver is set when the object is created, so this unregisters the receiver that
		// init registered.
		if (mDownReceiver != null) {
			unregisterReceiver(mDownReceiver);
		}
	}

}
