/*
 * Puts the activity's views into its fields by resource id and makes the upvote and downvote
 * buttons call the activity's upvote and downvote methods when clicked. bind looks up each
 * required view through the Finder and casts it to the field's type. It keeps the two clickable
 * views in an InnerUnbinder made by createUnbinder and returns that unbinder. Calling unbind once
 * clears the same fields and removes both click listeners.
 */
package prilaria.pokemongospotting.view.pokemon;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.gms.ads.AdView;

import prilaria.pokemongospotting.R;

public class PokemonActivity$$ViewBinder<T extends PokemonActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field, and the Finder uses it in its error when the id is
    // missing or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.time_ago_tv, "field 'timeAgoTextView'");
    target.timeAgoTextView = finder.castView(view, R.id.time_ago_tv, "field 'timeAgoTextView'");
    view = finder.findRequiredView(source, R.id.description_tv, "field 'descriptionTextView'");
    target.descriptionTextView = finder.castView(view, R.id.description_tv, "field 'descriptionTextView'");
    view = finder.findRequiredView(source, R.id.upvote_button, "field 'upvoteButton' and method 'upvote'");
    target.upvoteButton = finder.castView(view, R.id.upvote_button, "field 'upvoteButton'");
    // The view is kept in the unbinder because unbind must still reach it to remove the listener,
    // even though the target's field is nulled in the same pass.
    unbinder.upvoteView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so one burst of taps triggers one
    // upvote.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.upvote();
      }
    });
    view = finder.findRequiredView(source, R.id.downvote_button, "field 'downvoteButton' and method 'downvote'");
    target.downvoteButton = finder.castView(view, R.id.downvote_button, "field 'downvoteButton'");
    unbinder.downvoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.downvote();
      }
    });
    view = finder.findRequiredView(source, R.id.votes_tv, "field 'votesTextView'");
    target.votesTextView = finder.castView(view, R.id.votes_tv, "field 'votesTextView'");
    view = finder.findRequiredView(source, R.id.pokemon_name_tv, "field 'pokemonTextView'");
    target.pokemonTextView = finder.castView(view, R.id.pokemon_name_tv, "field 'pokemonTextView'");
    view = finder.findRequiredView(source, R.id.trainer_name_tv, "field 'trainerTextView'");
    target.trainerTextView = finder.castView(view, R.id.trainer_name_tv, "field 'trainerTextView'");
    view = finder.findRequiredView(source, R.id.adview_pokemonfragment, "field 'adView'");
    target.adView = finder.castView(view, R.id.adview_pokemonfragment, "field 'adView'");
    return unbinder;
  }

  /**
   * Simplest unbinder possible.
   */
  protected static class InnerUnbinder<T extends PokemonActivity> implements Unbinder {
    /**
     * Set to null after the first unbind, so a non-null value means the bindings are still live.
     */
    private T target;

    View upvoteView;

    View downvoteView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws instead of clearing fields that are already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.timeAgoTextView = null;
      target.descriptionTextView = null;
      // Listeners are removed through the saved views, not through the target's button fields.
      upvoteView.setOnClickListener(null);
      target.upvoteButton = null;
      downvoteView.setOnClickListener(null);
      target.downvoteButton = null;
      target.votesTextView = null;
      target.pokemonTextView = null;
      target.trainerTextView = null;
      target.adView = null;
    }
  }

  /**
   * Subclasses can override this to return their own InnerUnbinder with extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }
}
