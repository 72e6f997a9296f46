/*
 * Holds one title's detail with defaults already set, so any field the answer omits reads as 0, an
 * empty string or an empty list rather than null.
 */
package app.catalog;

import java.util.List;

/** One title's detail (ProtoFieldHandler kind 10), read by VodDetailLoader. */
public final class VodDetailInfo {
    public int id;
    public float score;
    public String title = "";
    public String summary = "";
    public String region = "";
    public String cover = "";
    public String year = "";
    public String category = "";
    public String cast = "";
    public String director = "";
    public String note = "";
    public String language = "";
    public List sources = new java.util.ArrayList();
}
