package ro.alvodor.catalogall.business.tools;

import java.util.Collections;
import java.util.List;

public class PageRequest {

    private final int pageNumber;
    private final int limit;
    private final List keys;
    private final ResultsOrder order;

    /**
     * No range check on pageNumber or limit, and the keys list is kept by reference.
     */
    public PageRequest(int _pageNumber, int _limit, List _keys, ResultsOrder _order) {
        pageNumber = _pageNumber;
        limit = _limit;
        keys = _keys;
        order = _order;
    }

    /**
     * Defaults to the shared immutable empty list, so the keys returned must not be modified.
     */
    public PageRequest(int _pageNumber, int _limit, ResultsOrder _order) {
        this(_pageNumber, _limit, Collections.EMPTY_LIST, _order);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getLimit() {
        return limit;
    }

    public List getKeys() {
        return keys;
    }

    public ResultsOrder getOrder() {
        return order;
    }

}
