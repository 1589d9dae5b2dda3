/*
 * Supplies ViewPager pages, one full-size ImageView per album entry, built when the pager asks for
 * a position and removed when it drops one. The ImageView itself is the page key, which is why
 * isViewFromObject compares by identity. Loading and cancelling both go through the RequestManager
 * passed in.
 */
package com.rennero.ipcam.android.adapters_new;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.rennero.ipcam.android.beans_new.AlbumBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 大图浏览的分页：每页一张相册照片（AlbumBean 的本地路径），由调用界面的 Glide RequestManager 加载，
 * 按比例完整显示。页面移出时取消它的加载并释放图片。
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final RequestManager glide;
    private final ArrayList<AlbumBean> list;

    public PhotoPagerAdapter(RequestManager glide, ArrayList<AlbumBean> list) {
        this.glide = glide;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(container.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AlbumBean bean = list.get(position);
        // An entry with no path still gets an empty page, so page positions stay aligned with list
        // indexes.
        if (bean != null && bean.getPath() != null) {
            glide.load(new File(bean.getPath())).into(iv);
        }
        // The view must be added to the container here; the pager only shows views that
        // instantiateItem attaches.
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Clearing before removal cancels any pending load and lets Glide release the bitmap of a
        // page that is no longer shown.
        glide.clear(view);
        container.removeView(view);
    }
}
