/*
 * Lists lock-screen course entries as a discovery category. Each CourseModel in the inherited
 * models list becomes the AdapterModel that the parent screen shows, and the same title string
 * names both the screen and the category.
 */
package com.yy.only.base.activity;

import android.os.Bundle;

import com.yy.only.base.R;
import com.yy.only.base.ad.model.CourseModel;
import com.yy.only.base.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LockscreenCourseActivity extends DiscoveryCategoryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TitleBar.setTitle(this, getString(R.string.lock_screen_course_title));
    }

    @Override
    public AdapterModel getItemModel(int position) {
        // Every entry in models must be a CourseModel; any other type throws ClassCastException
        // here.
        CourseModel courseModel = (CourseModel) models.get(position);
        AdapterModel adapterModel = new AdapterModel();
        adapterModel.mTitle = courseModel.getAdName();
        // The course date is read as epoch milliseconds and formatted with the pattern from the
        // date_format resource, building a new formatter for each item.
        adapterModel.mDate = new SimpleDateFormat(getString(R.string.date_format)).format(new Date(courseModel.getDate()));
        adapterModel.mImgUrl = courseModel.getAdImageUrl();
        adapterModel.mDetailUrl = courseModel.getUrl();
        return adapterModel;
    }

    @Override
    public String getCategoryTitle() {
        return getString(R.string.lock_screen_course_title);
    }

    @Override
    public int getCategoryId() {
        return 6;
    }
}
