package com.elrinix.pco.models;

import java.util.List;

/**
 * A JSON:API document whose "data" is a list, with its paging link and counts.
 */
public interface ModelContainer<T> extends JsonApiDotOrgAware {

    List<T> getDataItemList();

    /**
     * The URL of the next page, or null on the last page.
     */
    String getNextLink();

    void setNextLink(String nextLink);

    int getTotalCount();

    void setTotalCount(int totalCount);

    int getCount();

    void setCount(int count);
}
