/*
 * Shows one spotted Pokémon marker from the launching intent: its name, trainer, description, age
 * and vote count, plus a banner ad, and lets the user upvote or downvote it. onCreate binds the
 * views, hands the marker to the presenter and restores the state of any earlier vote. The click
 * handlers branch on the module's isUpvoted and isDownvoted flags. They send the vote through
 * PokemonModule, update the presenter's counts and final flags, toggle the buttons and refresh the
 * vote text. Views must be bound, and the marker set, before anything reads them.
 */
package prilaria.pokemongospotting.view.pokemon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdView;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.presenterinteractor.pokemon.PokemonPresenter;
import prilaria.pokemongospotting.server.PokemonModule;
import prilaria.pokemongospotting.server.ads.AdModule;
import prilaria.pokemongospotting.shared.BaseActivity;
import prilaria.pokemongospotting.shared.objects.Marker;

public class PokemonActivity extends BaseActivity {
    private static String TAG = "PokemonActivity";
    @BindView(R.id.time_ago_tv) TextView timeAgoTextView;
    @BindView(R.id.description_tv) TextView descriptionTextView;
    @BindView(R.id.upvote_button) Button upvoteButton;
    @BindView(R.id.downvote_button) Button downvoteButton;
    @BindView(R.id.votes_tv) TextView votesTextView;
    @BindView(R.id.pokemon_name_tv) TextView pokemonTextView;
    @BindView(R.id.trainer_name_tv) TextView trainerTextView;
    @BindView(R.id.adview_pokemonfragment) AdView adView;
    private AdModule adModule;
    private PokemonModule pokemonModule;
    private PokemonPresenter pokemonPresenter;


    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pokemon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Binding must follow setContentView because the views are found in the layout it
        // inflates; before this, every view field is null.
        ButterKnife.bind(this);

        pokemonModule = new PokemonModule(this);

        pokemonPresenter = new PokemonPresenter(this);

        Intent intent = getIntent();
        // The marker extra is keyed by a string resource, and every presenter read below depends
        // on it being set first.
        pokemonPresenter.setMarker((Marker) intent.getSerializableExtra(getResources().getString(R.string.markers)));

        // After an earlier vote, the stored points are shown instead of the marker's current vote
        // count.
        if (pokemonPresenter.checkVoted()) {
            votesTextView.setText(String.valueOf(pokemonPresenter.getSavedPoints()));
            if (pokemonPresenter.checkUpvoted()) {
                upvoteButton.setEnabled(false);
                // Only the button for the earlier vote is disabled; this call takes no marker,
                // unlike the calls in the click handlers.
                pokemonModule.upvote();
            } else if (pokemonPresenter.checkDownvoted()) {
                downvoteButton.setEnabled(false);
                pokemonModule.downvote();
            }
        } else {
            votesTextView.setText(String.valueOf(pokemonPresenter.getVotes()));
        }

        pokemonTextView.setText(pokemonPresenter.getMarker().getPokemon());
        trainerTextView.setText(pokemonPresenter.getMarker().getUsername());
        descriptionTextView.setText(pokemonPresenter.getMarker().getDescription());
        timeAgoTextView.setText(pokemonPresenter.getMarkerTime(pokemonPresenter.getMarker()));

        adModule = new AdModule(this);
        // The banner needs adView, so it can only start after binding.
        adModule.initializePokemonBanner().startBanner(adView);
    }

    /*
 Upvotes are handled for the following locations:
 1. Not upvoted, not downvoted
 2. Downvoted

 Location 1 -> Upvoted, not downvoted
 Location 2 -> Upvote, delete downvote

 An upvote while already upvoted and not downvoted does nothing.

 Linked to upvoteButton button
 */

    @OnClick(R.id.upvote_button)
    public void upvote() {
        /*
        Location 1
         */
        if ((!pokemonModule.isUpvoted()) && (!pokemonModule.isDownvoted())) {
            // checkVoted separates a first vote on the marker from a change to a vote from an
            // earlier session.
            if (!pokemonPresenter.checkVoted()) {
                //Add the upvote to the marker
                pokemonModule.upvote(pokemonPresenter.getMarker());
            } else {
                //Voted in a previous session: mark as upvoted and remove the earlier downvote
                pokemonModule.upvote();
                pokemonModule.removeDownvote(pokemonPresenter.getMarker());
            }
            // Example: with neither flag set, the final flags become upvoted and not downvoted,
            // the upvote button locks and the downvote button stays usable.
            pokemonPresenter.setFinalUpvoted(true);
            pokemonPresenter.setFinalDownvoted(false);
            pokemonPresenter.upvote();
            upvoteButton.setEnabled(false);
        /*
        Location 2
         */
        } else if ((!pokemonModule.isUpvoted()) || (pokemonModule.isDownvoted())) {
            // This branch runs only when a flag is set, because both flags false takes the first
            // branch; when upvoted and not downvoted, both conditions fail.
            if (!pokemonPresenter.checkVoted()) {
                //Add the upvote to the marker
                pokemonModule.upvote(pokemonPresenter.getMarker());
            } else {
                //Voted in a previous session: mark as upvoted and remove the earlier downvote
                pokemonModule.upvote();
                pokemonModule.removeDownvote(pokemonPresenter.getMarker());
            }
            // Both final flags are cleared and both buttons re-enabled, so an upvote from here
            // leaves no vote locked in.
            pokemonPresenter.setFinalUpvoted(false);
            pokemonPresenter.setFinalDownvoted(false);
            pokemonPresenter.upvote();
            upvoteButton.setEnabled(true);
            downvoteButton.setEnabled(true);
        }
        // Runs on every click, even when no branch applied, and shows the presenter's vote count
        // rather than the saved points.
        votesTextView.setText(String.valueOf(pokemonPresenter.getVotes()));
    }

    /*
     Downvotes are handled for the following locations:
     1. Not downvoted, not upvoted
     2. Upvoted or not downvoted

     Location 1 -> Downvoted, not upvoted
     Location 2 -> Downvote, re-enable both buttons

     Linked to downvoteButton button
     */

    @OnClick(R.id.downvote_button)
    public void downvote() {
        /*
        Location 1
         */
        if ((!pokemonModule.isUpvoted()) && (!pokemonModule.isDownvoted())) {
            // Example: with neither flag set, the marker is downvoted, the downvote button locks
            // and the final flags become downvoted and not upvoted.
            pokemonModule.downvote(pokemonPresenter.getMarker());
            pokemonPresenter.downvote();
            downvoteButton.setEnabled(false);
            pokemonPresenter.setFinalUpvoted(false);
            pokemonPresenter.setFinalDownvoted(true);
            /*
            Location 2
             */
        } else if (pokemonModule.isUpvoted() || (!pokemonModule.isDownvoted())) {
            // Reached when upvoted; when only downvoted, both conditions are false and the click
            // just refreshes the text.
            pokemonModule.downvote(pokemonPresenter.getMarker());
            pokemonPresenter.downvote();
            upvoteButton.setEnabled(true);
            downvoteButton.setEnabled(true);
            // As with an upvote from the other state, both final flags are cleared and both
            // buttons left enabled.
            pokemonPresenter.setFinalUpvoted(false);
            pokemonPresenter.setFinalDownvoted(false);
        }
        // Always refreshes from the presenter's vote count, whichever branch ran.
        votesTextView.setText(String.valueOf(pokemonPresenter.getVotes()));
    }
}
