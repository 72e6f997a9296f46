package app.catalog;

/** The signed-in user (ProtoFieldHandler kind 26); the strings start empty so absent fields read as "". */
public final class UserInfo {
    public int level;
    public int points;
    public long expireTime;
    public double balance;
    public String account = "";
    public String nickname = "";
    public String avatar = "";
    public String token = "";
}
