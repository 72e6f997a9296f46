package app.player;

import java.util.ArrayList;

/**
 * Inputs of one danmaku load: what the backend already gave (its drawable items, the table and
 * parse result they were resolved with, and the arrival count they must at least reach) and the
 * configured external sources to query on top.
 */
public final class LoadParams {
    public ArrayList backendDrawable = new ArrayList();
    public ArrayList sourceItems = new ArrayList();
    public Object backendTable;
    public Object externalResult;
    public int arrivalFloor;
}
