/*
 * Supplies ViewPager pages from a list of BannerImage items. Each page is a centre-cropped
 * ImageView, created only when the pager asks for that position and added to the container. Glide
 * fills it later from the item's image URL, off the main thread. The view itself is the page key,
 * so isViewFromObject compares by identity and destroyItem simply removes it. The list is kept by
 * reference, so a change to it needs notifyDataSetChanged.
 */
package lannetra.assistant.chenger;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import lannetra.assistant.chenger.a.BannerImage;

/**
 * One page an image: an ImageView that Glide loads from the item's image URL.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final ArrayList<BannerImage> images;

    public BannerPagerAdapter(ArrayList<BannerImage> images) {
        this.images = images;
    }

    public BannerImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The view is added before Glide's load is started and is returned as the key that
        // destroyItem later casts back to View.
        container.addView(imageView);
        Glide.with(container.getContext()).load(getItem(position).getImageUrl()).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
