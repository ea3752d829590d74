/*
 * The pages that can show the banner, each with the name used in its cache keys.
 */
package com.cyvolio.shortvideo.banner;

public enum OperationPage {
    NEW("new"),
    HOT("hot"),
    FOLLOW("follow");

    private String pageName;

    OperationPage(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }
}
