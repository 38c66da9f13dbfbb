/*
 * Banner of ImageViews paged by a ViewPager. setImageResources rebuilds the imageViews list, and
 * update pushes the list to the adapter, returns to page 0 and restarts the auto-advance timer.
 * The timer is a Handler runnable that moves to the next page, wrapping to 0, and posts itself
 * again. It runs only while there are at least two images and the view is attached. Each ad's
 * image is loaded remotely, with a placeholder shown until it arrives.
 */
package com.dordevik.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordevik.helper.CommonHelper;
import com.dordevik.helper.RemoteFileHelper;
import com.dordevik.model.ImageAd;
import com.dordevik.myLawyers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner that pages through ad images every CYCLE_DELAY ms; a tap opens the ad's Url. Give it a
 * fixed height in the host layout.
 */
public class MyImageCycleView extends LinearLayout {
    private static final int CYCLE_DELAY = 5000;
    private ViewPager viewPager;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private Handler handler = new Handler();

    /**
     * The modulo wraps the last page back to 0: with 3 images, page 2 goes to (2 + 1) % 3 = 0.
     * Reposting keeps the cycle going until removeCallbacks stops it.
     */
    private Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    /**
     * The pages are the ImageViews themselves. isViewFromObject therefore compares identity, and
     * destroyItem removes the same view that instantiateItem returned.
     */
    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged.
        // This is needed because each rebuild fills the list with new ImageView objects.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public MyImageCycleView(Context context) {
        super(context);
        initView();
    }

    public MyImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_image_cycle_view, this);
        viewPager = (ViewPager) findViewById(R.id.adv_pager);
        viewPager.setAdapter(adapter);
    }

    /**
     * A single image with no click URL, so the cycle timer never starts.
     */
    public void setImageResources(int resId) {
        imageViews.clear();
        addImage(null).setImageResource(resId);
        update();
    }

    /**
     * An empty list shows the home_banner placeholder.
     */
    public void setImageResources(List<ImageAd> imageAds) {
        if (imageAds.isEmpty()) {
            setImageResources(R.drawable.home_banner);
            return;
        }
        imageViews.clear();
        for (ImageAd ad : imageAds) {
            final ImageView imageView = addImage(ad.Url);
            imageView.setImageResource(R.drawable.home_banner);
            RemoteFileHelper.loadImage(ad.Image, new RemoteFileHelper.IRemoteImage() {
                @Override
                public void setImageBitmap(Bitmap bm) {
                    // A null bitmap leaves the home_banner placeholder showing.
                    if (bm != null) imageView.setImageBitmap(bm);
                }
            });
        }
        update();
    }

    ImageView addImage(final String url) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only ads with a non-empty Url get a click handler, so the others do not respond to taps.
        if (!CommonHelper.StringIsEmpty(url)) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonHelper.openUrl(url);
                }
            });
        }
        imageViews.add(imageView);
        return imageView;
    }

    void update() {
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        // Removing the callback first keeps repeated update calls from running two timers side by
        // side.
        handler.removeCallbacks(cycleRunnable);
        // The attached check leaves the first post to onAttachedToWindow for a view that is still
        // being set up.
        if (imageViews.size() > 1 && isAttachedToWindow()) handler.postDelayed(cycleRunnable, CYCLE_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (imageViews.size() > 1) handler.postDelayed(cycleRunnable, CYCLE_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting runnable so it no longer pages a detached view.
        handler.removeCallbacks(cycleRunnable);
    }
}
