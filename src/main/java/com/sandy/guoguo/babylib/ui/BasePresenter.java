package com.sandy.guoguo.babylib.ui;

import java.util.List;

/**
 * A presenter holds its view; for paged lists it reads the screen's current page and sets its page count.
 */
public abstract class BasePresenter<V> {

    public static final int PAGE_SIZE = 20;

    protected final V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    protected int currentPage() {
        if (view instanceof MVPBaseActivity) {
            return ((MVPBaseActivity<?>) view).currentPage;
        }
        return view instanceof MVPBaseFragment ? ((MVPBaseFragment<?>) view).currentPage : 1;
    }

    /**
     * A full page means another may follow; a shorter one is the last.
     */
    protected void setPageCount(List<?> page) {
        int current = currentPage();
        int total = page != null && page.size() >= PAGE_SIZE ? current + 1 : current;
        if (view instanceof MVPBaseActivity) {
            ((MVPBaseActivity<?>) view).totalPage = total;
        } else if (view instanceof MVPBaseFragment) {
            ((MVPBaseFragment<?>) view).totalPage = total;
        }
    }
}
