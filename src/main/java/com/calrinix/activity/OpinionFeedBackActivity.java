/*
 * Feedback form: on submit it checks the network and that both trimmed fields are filled, then
 * posts them to ConfigUtil.opinion_feedback through startThreadTaskPost. basePostExecute reads the
 * reply, closing the screen with a thank-you toast on status "success" and otherwise showing the
 * server's msg.
 */
package com.calrinix.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calrinix.R;
import com.calrinix.beans.ResponseData;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.NetUtil;

import org.json.JSONException;

/**
 * 用户投诉反馈界面
 */
public class OpinionFeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText etContactInformation, etContents;

	@Override
	protected void init() {
		setContentView(R.layout.activity_opinion_feedback);
		initViews();
	}

	private void initViews() {
		etContactInformation = (EditText) findViewById(R.id.et_activity_OpinionFeedBack_ContactInformation);
		etContents = (EditText) findViewById(R.id.et_activity_OpinionFeedBack_Contents);
	}

	@Override
	public void baseInBackExecute(ResponseData data) throws JSONException {

	}

	@Override
	public void basePostExecute(ResponseData data) {
		if (TextUtils.equals("success", data.getStatus())) {
			finish();
			showToast("感谢您的反馈！");
		} else {
			showToast(data.getMsg());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_activity_OpinionFeedBack_Back:
			finish();
			break;
		case R.id.rl_activity_OpinionFeedBack_Submit:
			if (!NetUtil.hasNetwork(this)) {
				showToast("当前网络不稳定，请稍等片刻再来点击哦~");
			} else {
				// Names and values are paired by position, so content must stay first and contact
				// second in both arrays.
				String[] paName = { "content", "contact" };
				String sContent = etContents.getText().toString().trim();
				String sContact = etContactInformation.getText().toString().trim();
				// Trimming first means whitespace-only input counts as empty and shows the fill-in
				// prompt.
				if (!TextUtils.isEmpty(sContact) && !TextUtils.isEmpty(sContent)) {
					String[] paValue = { sContent, sContact };

					try {
						startThreadTaskPost(ConfigUtil.opinion_feedback, paName, paValue);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					showToast("请填写您的反馈内容和联系方式");
				}
			}
			break;
		default:
			break;
		}
	}
}
