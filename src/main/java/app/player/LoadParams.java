package app.player;

import java.util.ArrayList;

/**
 * Inputs of one danmaku load, as fetchDanmuList hands them on: what the backend already gave (its
 * drawable items, the table and parse result they were resolved with, and the arrival count they
 * must at least reach) and the items naming the danmaku sources to query on top.
 */
public final class LoadParams {
    public ArrayList backendDrawable = new ArrayList();
    public ArrayList sourceItems = new ArrayList();
    public Object backendTable;
    public Object externalResult;
    public int arrivalFloor;

    public LoadParams(ArrayList backendDrawable, ArrayList sourceItems, Object backendTable, Object externalResult, int arrivalFloor) {
        this.backendDrawable = backendDrawable;
        this.sourceItems = sourceItems;
        this.backendTable = backendTable;
        this.externalResult = externalResult;
        this.arrivalFloor = arrivalFloor;
    }
}
