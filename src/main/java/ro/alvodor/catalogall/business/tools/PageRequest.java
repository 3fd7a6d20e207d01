package ro.alvodor.catalogall.business.tools;

import java.util.Collections;
import java.util.List;

public class PageRequest {

    private final int offset;
    private final int limit;
    private final List fields;
    private final ResultsOrder order;

    /**
     * No range check on offset or limit, and the fields list is kept by reference.
     */
    public PageRequest(int _offset, int _limit, List _fields, ResultsOrder _order) {
        offset = _offset;
        limit = _limit;
        fields = _fields;
        order = _order;
    }

    /**
     * Defaults to the shared immutable empty list, so the fields returned must not be modified.
     */
    public PageRequest(int _offset, int _limit, ResultsOrder _order) {
        this(_offset, _limit, Collections.EMPTY_LIST, _order);
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public List getFields() {
        return fields;
    }

    public ResultsOrder getOrder() {
        return order;
    }

}
