/*
 * ViewPager calls getItem for each page, which creates a new PageFragment and passes the drawable
 * id in its arguments under "image". The fragment reads that id back in onCreateView. Because the
 * id is stored in the arguments, a fragment that the system recreates still shows its picture.
 */
package cn.dradaria.nubiashop.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.nubiashop.R;

/**
 * The four intro pages of WelcomeActivity, one picture each.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final int[] PAGES = new int[]{
            R.drawable.welcome_page0, R.drawable.welcome_page1,
            R.drawable.welcome_page2, R.drawable.welcome_page3};

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new PageFragment();
        Bundle args = new Bundle();
        // position must be from 0 to 3; anything else throws when the array is read. The pager
        // asks only for positions below getCount.
        args.putInt("image", PAGES[position]);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    /**
     * Must stay a public static class with a no-argument constructor so the fragment manager can
     * recreate it.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(getActivity());
            // FIT_XY stretches the picture to fill the whole page, without keeping its aspect
            // ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(getArguments().getInt("image"));
            return image;
        }
    }
}
