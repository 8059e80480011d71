package app;

/**
 * What the running app is in: offline means it was entered without an account.
 */
public class AppState {

    public static final AppState current = new AppState();

    public boolean offline;
}
