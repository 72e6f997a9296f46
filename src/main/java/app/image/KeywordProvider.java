package app.image;

/**
 * Supplies the search keyword a poster card was reached from; the card reads it back from the
 * provider's target view.
 */
public interface KeywordProvider {
}
