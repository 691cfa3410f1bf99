package xyz.zenvidex.shbwidget.ui;

/**
 * Two callbacks, one for each content state, and an implementer must handle both.
 */
public interface StateListener {
    void showEmptyState();
    void showWidgetsState();
}
