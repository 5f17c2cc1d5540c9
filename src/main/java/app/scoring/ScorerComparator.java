/*
 * Orders ImageSize candidates by how well the scorer fits each one to a fixed size, largest score
 * first, by swapping the arguments to Float.compare. The fixed size is passed as score's desired
 * argument, and each compare scores both sides again.
 */
package app.scoring;

import java.util.Comparator;

import app.geometry.ImageSize;

public final class ScorerComparator implements Comparator {
    public final CropScorer scorer;
    public final ImageSize actual;
    public ScorerComparator(CropScorer scorer, ImageSize actual) {
        this.scorer = scorer;
        this.actual = actual;
    }

    @Override
    public int compare(Object arg1, Object arg2) {
        ImageSize first = (ImageSize) arg1;
        ImageSize second = (ImageSize) arg2;
        CropScorer scorer = this.scorer;
        ImageSize target = this.actual;
        float firstScore = scorer.score(first, target);
        // higher scores sort first
        return Float.compare(scorer.score(second, target), firstScore);
    }
}
