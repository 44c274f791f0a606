/*
 * Pairs two ScoreModelIndex endpoints, first and last, with no check on their order. clone copies
 * each endpoint through its own clone and keeps a missing one null.
 */
package com.prilevio.guitarpro.scorestructure;

public class ScoreModelRange {
    private ScoreModelIndex first;
    private ScoreModelIndex last;

    public ScoreModelRange() {
    }

    public ScoreModelRange(ScoreModelIndex f, ScoreModelIndex l) {
        // Both endpoints are stored only when both are non-null; otherwise each stays null.
        if (f != null && l != null) {
            first = f;
            last = l;
        }
    }

    public ScoreModelIndex getFirst() {
        return first;
    }

    public ScoreModelIndex getLast() {
        return last;
    }

    public void setFirst(ScoreModelIndex f) {
        first = f;
    }

    public void setLast(ScoreModelIndex l) {
        last = l;
    }

    @Override
    public ScoreModelRange clone() throws CloneNotSupportedException {
        ScoreModelRange range = new ScoreModelRange();
        range.first = first != null ? first.clone() : null;
        range.last = last != null ? last.clone() : null;
        return range;
    }
}
