package app.profile;

/** Rebuilds the profile page once HomeSectionTask has built its content. */
public interface ProfileRefresher {
    void refresh();
}
