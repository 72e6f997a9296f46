package app.home2;

/**
 * Carries the HomeLayout that page switches and error views go through after a background
 * check; mode says which request it was made for.
 */
public final class AuthPresenter {
    public final HomeLayout home;
    public final int mode;

    public AuthPresenter(HomeLayout home, int mode) {
        this.home = home;
        this.mode = mode;
    }
}
