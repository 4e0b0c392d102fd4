/*
 * Feeds a ViewPager with fragments and tab titles that addfragment adds in pairs. Position i picks
 * the i-th fragment and the i-th title, so the two lists must grow together, and nothing added can
 * be removed.
 */
package jalnero.com.student.Adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class OnlineClassesViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mfragmentlist = new ArrayList<>();
    private final ArrayList<String> mtitlelist = new ArrayList<>();

    public OnlineClassesViewPagerAdapter(@NonNull FragmentManager fm) {
        // Only the fragment on screen is moved to the resumed state; the others stay merely
        // started, as FragmentPagerAdapter's behaviour flag sets.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addfragment(Fragment fragment, String title) {
        mfragmentlist.add(fragment);
        mtitlelist.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mfragmentlist.get(position);
    }

    @Override
    public int getCount() {
        return mfragmentlist.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mtitlelist.get(position);
    }
}
