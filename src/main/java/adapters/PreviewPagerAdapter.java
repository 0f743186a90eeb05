/*
 * Builds ViewPager pages directly as views, one per MediaModel. Each page inflates pager_item and
 * loads the item's media path into its ImageView through Glide. The page view itself is returned
 * as the page key. isViewFromObject compares that key by identity, and destroyItem removes the
 * page from the container.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.model.MediaModel;

import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    List<MediaModel> items;

    public PreviewPagerAdapter(Context context, List<MediaModel> list) {
        this.context = context;
        this.items = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // The cast requires the root of pager_item to be a LinearLayout. Any other root type
        // throws a ClassCastException.
        viewGroup.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View page = this.inflater.inflate(R.layout.pager_item, viewGroup, false);
        ImageView imageView = page.findViewById(R.id.imageView);
        Glide.with(this.context).load(this.items.get(position).getMedia_path()).placeholder(R.drawable.ic_image_placeholder).into(imageView);
        // The page must be added to the container here, because ViewPager only tracks the returned
        // key and does not attach the view itself.
        viewGroup.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The match is by identity: a view matches only the key that instantiateItem returned for
        // it.
        return view == ((LinearLayout) obj);
    }
}
