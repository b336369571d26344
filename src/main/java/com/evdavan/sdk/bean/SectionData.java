package com.evdavan.sdk.bean;

import java.util.List;

/**
 * 论坛版块列表 and the fid shown first.
 */
public class SectionData {

    private List<Section> sections;
    private int defaultFid;

    public List<Section> getSections() {
        return sections;
    }

    public int getDefaultFid() {
        return defaultFid;
    }
}
