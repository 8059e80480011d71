/*
 * Shows the picture paths passed in the launching Intent as swipeable pages, each page a new
 * PhotoView filled by displayImage. The adapter is built in the constructor but reads picturePaths
 * and pager straight from the activity, so initView must set both before the pager asks for pages.
 * initCurrentPage looks up the requested path and moves the pager to its index. The page-change
 * callbacks are registered but do nothing.
 */
package com.belnofen.tais.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coco.gplove.R;
import com.belnofen.tais.view.photoview.PhotoView;
import com.sandy.guoguo.babylib.ui.BaseActivity;
import com.sandy.guoguo.babylib.widgets.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import r2.ResourceUtil;

public class BrowserViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private List<String> picturePaths = new ArrayList<>();
    private MyViewPager pager;
    private PagerAdapter adapter;
    /**
     * Holds the view most recently built by instantiateItem; each new page overwrites it, so it
     * does not track the visible page.
     */
    private PhotoView photoView;

    public BrowserViewPagerActivity() {

        adapter = new PhotoPagerAdapter(this);
    }

    private String currentPicturePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser_view_pager;
    }

    @Override
    protected void initView() {
        pager = findViewById(R.id.img_browser_viewpager);
        pager.setPageMargin(ResourceUtil.getDimension(R.dimen.dp_10));

        currentPicturePath = getIntent().getStringExtra("_MSG_PIC_PATH ");
        // Replaces the empty list set at field initialisation; getCount and instantiateItem read
        // this list through the adapter.
        picturePaths = getIntent().getStringArrayListExtra("_MSG_PIC_PATH_LIST");

        getIntent().getIntExtra("_HANDLE_POSITION", 0);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);

        initCurrentPage();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void initCurrentPage() {
        // indexOf compares with String.equals; a path not in the list gives -1, which ViewPager
        // treats as the first page.
        int position = picturePaths.indexOf(currentPicturePath);
        displayImage(currentPicturePath, photoView);
        pager.setCurrentItem(position);
    }

    private static class PhotoPagerAdapter extends PagerAdapter {

        private BrowserViewPagerActivity activity;

        PhotoPagerAdapter(BrowserViewPagerActivity activity) {

            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.picturePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so the key returned by instantiateItem is matched by
            // identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            activity.photoView = new PhotoView(activity);
            // The tag keeps the page index so getItemPosition can compare a view with the pager's
            // current item.
            activity.photoView.setTag(position);
            String imageURL = activity.picturePaths.get(position);
            activity.displayImage(imageURL, activity.photoView);
            container.addView(activity.photoView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            return activity.photoView;
        }

        @Override
        public int getItemPosition(Object object) {
            // With current item 2, the view tagged 2 gets POSITION_NONE and is destroyed and
            // rebuilt on notifyDataSetChanged, while all other pages stay.
            int currentIndex = (int) ((View) object).getTag();
            int curItem = activity.pager.getCurrentItem();
            if (curItem == currentIndex) { // 判断当前页面是否是正在展示的View
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }

}
