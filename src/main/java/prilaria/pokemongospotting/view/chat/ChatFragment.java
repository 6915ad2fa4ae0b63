package prilaria.pokemongospotting.view.chat;

import android.support.v4.app.Fragment;

/**
 * Chat page. The pager shows only the map page, so this fragment is never displayed.
 */
public class ChatFragment extends Fragment {

    public interface OnFragmentInteractionListener {
    }
}
