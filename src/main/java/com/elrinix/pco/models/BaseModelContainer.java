package com.elrinix.pco.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of JSON:API resources. The next link is the document's "links.next", so a container read
 * from one page names the page after it; setNextLink seeds the first URL.
 */
public class BaseModelContainer<T extends JsonApiDotOrgAware> implements ModelContainer<T> {

    private static final String NEXT = "next";

    private final List<T> dataItemList = new ArrayList<>();
    private final Map<String, String> links = new HashMap<>();
    private String type;
    private int totalCount;
    private int count;

    public BaseModelContainer() {
    }

    @Override
    public List<T> getDataItemList() {
        return dataItemList;
    }

    @Override
    public String getNextLink() {
        String next = links.get(NEXT);
        return TextUtils.isEmpty(next) ? null : next;
    }

    @Override
    public void setNextLink(String nextLink) {
        links.put(NEXT, nextLink);
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean isIdAString() {
        return false;
    }

    @Override
    public void setId(int id) {
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public String getToJsonId() {
        return null;
    }

    @Override
    public Map<String, String> getLinks() {
        return links;
    }

    /**
     * The document's meta.parent, read after "data", belongs to every resource of the list.
     */
    @Override
    public void setParent(Parent parent) {
        for (T dataItem : dataItemList) {
            dataItem.setParent(parent);
        }
    }
}
