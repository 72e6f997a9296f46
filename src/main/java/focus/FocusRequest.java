package focus;

/**
 * Two uses share this class. A focus move for HomeLayout.moveFocus: target 1 moves nothing, 2 the
 * account button, 3 a top tab, 4 a side tab and 5 the page content, index picking the tab. And the
 * search sort pair read from the boot config (first, second), which VodSearchTask reads as
 * sortType and order.
 */
public final class FocusRequest {
    public int target;
    public int index;
    public int first;
    public int second;
    public int sortType;
    public int order;

    public FocusRequest(int first, int second) {
        this.first = first;
        this.second = second;
        this.sortType = first;
        this.order = second;
    }

    public FocusRequest(int target, int index, boolean flag) {
        this.target = target;
        this.index = index;
    }

    public static FocusRequest none() {
        return new FocusRequest(1, -1, false);
    }

    /** Used where a key has no place to go from the account button, so focus stays put. */
    public static FocusRequest createDefault() {
        return none();
    }
}
