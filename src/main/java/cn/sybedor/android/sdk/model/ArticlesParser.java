package cn.sybedor.android.sdk.model;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link Articles}.
 */
class ArticlesParser extends KscDataParser<Articles> {
    @Override
    public Articles parse(Object data) {
        return new Articles(asList(data, "articles"));
    }
}
