/*
 * Fetches a list of banner entries over the network in a background task, turns each JSON item's
 * url, content and img fields into BannerInfo objects, and shows them as image pages in this
 * pager. The task starts once inflation finishes. When the response status is "success", its
 * post-execute step installs an adapter that takes its count and page views from getItemCount and
 * getItemView, and turns on auto scrolling if any entry was parsed. Each page loads its image with
 * Glide and, when its entry has a target, opens ShowWebPageActivity with that target on click.
 */
package com.calrinix.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrinix.R;
import com.calrinix.activity.ShowWebPageActivity;
import com.calrinix.adapters.SamePagerAdapter;
import com.calrinix.beans.BannerInfo;
import com.calrinix.beans.ResponseData;
import com.calrinix.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理轮播图片的显示及子项点击事件
 */

public class ViewPagerBannerView extends InfinitySameViewPager {
    private static final String TAG = "ViewPagerBanner";

    public ViewPagerBannerView(Context context) {
        super(context);
    }

    public ViewPagerBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reused for each parsed entry; after a load it refers to the last entry added.
     */
    BannerInfo bannerInfo;
    /**
     * Filled by the background task and read by the adapter; entries are only appended, so a
     * second load would add to the earlier ones.
     */
    private List<BannerInfo> mImgList = new ArrayList<>();

    /**
     * 从网络获取Banner广播信息，并且保存到集合中
     */
    class LoadNetCarousel extends AsyncTask<String, Void, ResponseData> {
        @Override
        protected ResponseData doInBackground(String... p) {
            ResponseData respData = NetUtil.getGetRequestContent(getContext(), "https://api.example/Api/App/banner.json");

            // A null response or any status other than "success" skips parsing; onPostExecute
            // applies the same check, so no adapter is set in that case.
            if (respData != null && TextUtils.equals(respData.getStatus(), "success")) {
                String content = respData.getData();
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    int len = jsonArray.length();
                    String[] params = new String[]{"url", "content", "img"};
                    for (int i = 0; i < len; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Map<String, String> map = parseJsonObjToString(object, params);
                        bannerInfo = new BannerInfo();
                        bannerInfo.setCarousel_target(map.get("url"));
                        bannerInfo.setCarousel_title(map.get("content"));
                        bannerInfo.setCarousel_url(map.get("img"));
                        mImgList.add(bannerInfo);
                    }
                    return respData;
                } catch (JSONException e) {
                    // An item that is not an object or lacks one of the three keys stops parsing
                    // at that item. Entries already added stay, and because the status is still
                    // "success" the adapter is installed with them.
                    Log.e(TAG, "获取banner异常！");
                }

            }
            return respData;
        }

        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            if (result != null && TextUtils.equals("success", result.getStatus())) {
                Log.i(TAG, "运行结果：" + result.getStatus());
                setAdapter(new SamePagerAdapter() {
                    @Override
                    public int getCount() {
                        return getItemCount();
                    }

                    @Override
                    public View getView(View convertView, int position) {
                        return getItemView(convertView, position);
                    }
                });
                getAdapter().notifyDataSetChanged();
                // Auto scrolling starts only if at least one entry was parsed; a "success"
                // response carrying an empty array installs the adapter but leaves scrolling off.
                if (mImgList.size() > 0) {
                    setAutoScroll(true);
                }


            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only for a view inflated from layout XML, so an instance built in
        // code with the one-argument constructor never starts the load.
        new LoadNetCarousel().execute();
    }

    @Override
    public int getItemCount() {
        return mImgList == null ? 0 : mImgList.size();
    }

    @Override
    public View getItemView(View convertView, int position) {
        // A new ImageView is created only when no view is passed in for reuse; a reused view keeps
        // the center-crop scale type and layout params it got here.
        if (convertView == null) {
            convertView = new ImageView(getContext());
            ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setLayoutParams(new ViewPager.LayoutParams());
        }
        // 使用glide 加载网络图片
        Glide.with(getContext()).load(mImgList.get(position).getCarousel_url()).centerCrop()
                .placeholder(R.drawable.default_load)
                .crossFade()
                .into((ImageView) convertView);

        // Only items with a non-empty target get a click listener; a recycled view loses any
        // listener it was given for an earlier position.
        if (!TextUtils.isEmpty(mImgList.get(position).getCarousel_target())) {
            // Copied into a final local so the listener opens the target of the position it was
            // bound for.
            final String target = mImgList.get(position).getCarousel_target();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getContext(), ShowWebPageActivity.class);
                    mIntent.putExtra("target", target);
                    getContext().startActivity(mIntent);
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * 将JsonObject 转换为String
     *
     * @param jObj   需要转换的JsonObject 对象
     * @param params 需要的内容
     */
    public Map<String, String> parseJsonObjToString(JSONObject jObj, String... params) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            // getString throws JSONException when the key is absent, which aborts the whole call;
            // a JSON null comes back as the text "null".
            String value = jObj.getString(param);
            // So {"url": null} and {"url": "NULL"} both map url to "", which getItemView treats as
            // having no click target.
            if (value == null || "null".equalsIgnoreCase(value)) {
                value = "";
            }
            map.put(param, value);
        }
        return map;
    }
}
