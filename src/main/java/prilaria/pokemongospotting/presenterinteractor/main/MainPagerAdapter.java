/*
 * Supplies fragments and tab titles to a view pager by mapping page positions to fixed constants.
 * Both fragments are built once in the constructor, and the same instances are returned on every
 * request. With a page count of one, the pager only requests the map position.
 */
package prilaria.pokemongospotting.presenterinteractor.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import prilaria.pokemongospotting.view.chat.ChatFragment;
import prilaria.pokemongospotting.view.map.PokeMapFragment;

/**
 * MainPagerAdapter for MainActivity's View Pager
 */

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * The pager requests positions from zero up to this count minus one, so a count of one means
     * only MAP_PAGE is ever shown.
     */
    private static final int NUM_PAGES = 1;

    private ChatFragment chatFragment;
    private PokeMapFragment mapFrag;

    /**
     * Page positions used as switch cases in getItem and getPageTitle, so they must stay distinct.
     */
    public static final int MAP_PAGE = 0;
    public static final int CHAT_PAGE = 1;
    public static final int ADMIN_PAGE = 2;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        chatFragment = new ChatFragment();
        mapFrag = new PokeMapFragment();
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    //Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        // Positions without a matching case return null.
        Fragment fragment = null;
        // switch on position here and return the
        // appropriate fragment instance
        switch (position) {
            case MAP_PAGE: //MAP_PAGE position
                fragment = mapFrag;
                break;
            case CHAT_PAGE:
                fragment = chatFragment;
                break;
            default:
                break;
        }
        return fragment;
    }


    //   returns the title of the content for each page
    @Override
    public CharSequence getPageTitle(int position) {
        // Unknown positions yield an empty title rather than null.
        String pageTitle = "";
        switch (position) {
            case MAP_PAGE: //MAP_PAGE position
                pageTitle = "Map";
                break;
            case CHAT_PAGE:
                pageTitle = "Chat";
                break;
            case ADMIN_PAGE:
                pageTitle = "Admin";
                break;
            default:
                break;
        }
        return pageTitle;
    }

}
