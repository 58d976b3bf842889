/*
 * Serves a list of ready-made views as ViewPager pages, and each view is also the key object for
 * its page. setContents keeps the given list itself, not a copy. instantiateItem adds a page's
 * view to the container, and destroyItem removes it again.
 */
package tw.dorlenor.com.a703.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SpecPagerAdapter extends PagerAdapter {

    private List<View> mSpecViewList = new ArrayList<>();

    public void setContents(List<View> specViewList)    {
        mSpecViewList = specViewList;
    }

    @Override
    public int getCount() {
        return mSpecViewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any exception from addView, such as one for a view that already has a parent, is
        // ignored, and the view is still returned as the page.
        try {
            ((ViewPager) container).addView(mSpecViewList.get(position), 0);
        } catch (Exception e) {

        }

        return mSpecViewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the view itself, so an identity comparison is enough.
        return view == object;
    }
}
