/*
 * Receives the card and whether its image load succeeded.
 */
package app.image;

public interface LoadCallback {
    void onResult(PosterCardView view, boolean success);
}
