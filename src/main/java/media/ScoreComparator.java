/*
 * Sorts by descending CutStrategy score, so higher-scored items come first and equal scores
 * compare as 0.
 */
package media;

import java.util.Comparator;

public final class ScoreComparator implements Comparator {
    public final CutStrategy scorer;

    public ScoreComparator(CutStrategy cutStrategy) {
        this.scorer = cutStrategy;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        CutStrategy cutStrategy = this.scorer;
        return cutStrategy.score(obj2) - cutStrategy.score(obj);
    }
}
