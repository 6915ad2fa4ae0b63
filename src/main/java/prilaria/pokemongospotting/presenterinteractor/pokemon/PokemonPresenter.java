/*
 * Binds one marker at a time and forwards vote checks and writes for it to a PokemonInteractor,
 * which persists them. setMarker must be called before any other voting method, since each one
 * dereferences the stored marker or hands it to the interactor, which reads its id.
 */
package prilaria.pokemongospotting.presenterinteractor.pokemon;

import android.content.Context;

import java.util.Calendar;

import prilaria.pokemongospotting.shared.objects.Marker;

public class PokemonPresenter {
        private Marker marker;
        private PokemonInteractor pokemonInteractor;
        private Context context;

        public PokemonPresenter(Context context) {
            this.context = context;
            this.pokemonInteractor = new PokemonInteractor(context);
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        public boolean checkVoted() {
            return pokemonInteractor.checkVoted(marker);
        }

        public void upvote() {
            pokemonInteractor.putUpvote(marker);
        }

        public void downvote() {
            pokemonInteractor.putDownVote(marker);
        }

        /**
         * Live net score from the marker's current counts, unlike getSavedPoints, which returns
         * the score stored at voting time.
         */
        public int getVotes() {
            return marker.getUpvotes() - marker.getDownvotes();
        }

        public int getSavedPoints() {
            return pokemonInteractor.getPoints(marker);
        }

        public boolean checkUpvoted() {
            return pokemonInteractor.getBooleanUpvoted(marker);
        }

        public boolean checkDownvoted() {
            return pokemonInteractor.getBooleanDownvoted(marker);
        }

        public void setFinalUpvoted(boolean upvoted) {
            pokemonInteractor.putBooleanUpvoted(marker, upvoted);
        }

        public void setFinalDownvoted(boolean downvoted) {
            pokemonInteractor.putBooleanDownvoted(marker, downvoted);
        }
        public Marker getMarker(){
            return marker;
        }

        /**
         * Uses the marker passed in, not the bound one.
         */
        public String getMarkerTime(Marker marker){
            return "Posted: " + getMarkerTimeConversion(marker) + " minutes ago";
        }
        private long getMarkerTimeConversion(Marker marker){
            // Divides the elapsed milliseconds by 60000 and truncates: 150000 ms ago gives 2, and
            // a time in the future gives a negative count.
            return (Calendar.getInstance().getTimeInMillis() - marker.getTime()) / 60000L;
        }
    }
