// Stand-in for the CarouselView library's CarouselView: not the real library. A FrameLayout holding an
// androidx ViewPager of pageCount ImageViews; each page's image comes from
// ImageListener.setImageForPosition. Setting the page count or the listener rebuilds the pages.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Has no page indicator or automatic sliding, both of which the library's CarouselView provides.
 */
public class CarouselView extends FrameLayout {
    private final ViewPager viewPager;
    private int pageCount;
    private ImageListener imageListener;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = Math.max(0, pageCount);
        rebuild();
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        rebuild();
    }

    /** A new adapter each time, so that the pages ask the listener again. */
    private void rebuild() {
        viewPager.setAdapter(new ImagePagerAdapter(pageCount, imageListener));
    }

    private static final class ImagePagerAdapter extends PagerAdapter {
        private final int count;
        private final ImageListener listener;

        ImagePagerAdapter(int count, ImageListener listener) {
            this.count = count;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.setImageForPosition(position, imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
