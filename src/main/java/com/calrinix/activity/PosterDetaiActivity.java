/*
 * Shows a film's posters. init reads the serialized FileInfo passed as the "fileInfo" extra.
 * findViews then parses its film_poster string as a JSON array and adds one Glide-loaded ImageView
 * to the poster group for each element's "path". A click on that group closes the screen.
 */
package com.calrinix.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.calrinix.R;
import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ResponseData;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 影片海报展示界面
 */
public class PosterDetaiActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llPosterDetail;
    private Context context;
    private String message;
    private Button button;
    private String path;
    FileInfo dFileInfo = null;
    private boolean isFulllScreen = false;
    
    @Override
    protected void init() {
        this.setContentView(R.layout.popuwindow_activity_detail);
        context = this;
        // Must be set before findViews, which reads film_poster from it right away.
        dFileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
        findViews();
    }

    private void findViews() {
        llPosterDetail = (LinearLayout) findViewById(R.id.ll_activity_detail_GroupFilmPoster);
        message = dFileInfo.getFilm_poster();
        // A parse failure or an element without "path" stops the loop; posters added before it
        // stay on screen, and nothing is reported.
        try {
            final JSONArray jsonArray = new JSONArray(message);
            for (int i = 0; i < jsonArray.length(); i++) {
                path = jsonArray.getJSONObject(i).getString("path");
                llPosterDetail.addView(createView(path));
            }
        } catch (Exception e) {
        }
    }

    private View createView(final String path) {
        ImageView iv = new ImageView(context);
        // Each poster is 700 pixels wide and as tall as its parent, with 4 px side padding and 10
        // px top and bottom padding.
        iv.setLayoutParams(new LinearLayout.LayoutParams(700,
                LinearLayout.LayoutParams.FILL_PARENT));
        iv.setPadding(4, 10, 4, 10);
        // Glide uses the application context; the default_load image shows until the poster loads,
        // which then cross-fades in, cropped to fill the view.
        Glide.with(getApplicationContext()).load(path).centerCrop().placeholder(R.drawable.default_load).crossFade()
                .into(iv);
        return iv;
    }

    @Override
    public void baseInBackExecute(ResponseData data) throws JSONException {
        TextUtils.equals("success", data.getStatus());
        showToast(data.getMsg());
    }

    @Override
    public void basePostExecute(ResponseData data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_activity_detail_GroupFilmPoster:
            finish();
            break;

        default:
            break;
        }
    }
}
