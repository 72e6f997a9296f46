package media;

/**
 * Scores a codec for a format; higher scores sort first.
 */
public interface CutStrategy {
    int score(Object codec);
}
