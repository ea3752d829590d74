package cn.sybedor.android.sdk.model;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link FileArray}.
 */
class FileArrayParser extends KscDataParser<FileArray> {
    @Override
    public FileArray parse(Object data) {
        return new FileArray(asList(data, "files"));
    }
}
