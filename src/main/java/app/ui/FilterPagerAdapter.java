/*
 * Feeds a view pager from a list of fragments, with an optional parallel list of titles. Returning
 * POSITION_NONE for every page makes the pager rebuild all pages when the data changes, so
 * clearFragments followed by new adds replaces every page. indexOfTitle finds a page by its exact
 * title, or returns -1.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FilterPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public FilterPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles line up with pages only when fragments are added through addFragmentWithTitle;
        // with no titles at all, every page title is empty.
        return titles.size() > 0 ? titles.get(position) : "";
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
    public void addFragmentWithTitle(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clearFragments() {
        titles.clear();
        fragments.clear();
    }

    public int indexOfTitle(String text)
    {
        for(int i = 0; i < titles.size(); i++)
        {
            if(titles.get(i).equals(text))
                return i;
        }

        return -1;
    }
}
