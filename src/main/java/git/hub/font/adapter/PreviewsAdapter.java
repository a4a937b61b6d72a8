package git.hub.font.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of the details preview pager; the views are built by DetailsFragment and handed over with
 * setData, which replaces every page.
 */
public class PreviewsAdapter extends PagerAdapter {

    private View[] mViews;

    /**
     * The array is kept, not copied; null empties the pager.
     */
    public void setData(View[] views) {
        mViews = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero pages until the first setData.
        return mViews == null ? 0 : mViews.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position is below getCount, so mViews is non-null here.
        View view = mViews[position];
        // A view kept from an earlier set of pages may still sit in its old parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view instantiateItem returned, as isViewFromObject expects.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The page set changes as a whole, so every old page is dropped.
        return POSITION_NONE;
    }
}
