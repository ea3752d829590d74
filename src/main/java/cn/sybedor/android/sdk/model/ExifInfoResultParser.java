package cn.sybedor.android.sdk.model;

import cn.sybedor.android.sdk.model.album.ImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the answer to a request for picture details into {@link ExifInfoResult}: the result text
 * and the details of each picture listed under "files".
 */
class ExifInfoResultParser extends KscDataParser<ExifInfoResult> {
    @Override
    public ExifInfoResult parse(Object data) {
        Map map = asMap(data);
        ArrayList infos = new ArrayList();
        Object files = map.get(ExifInfoResult.FILES);
        if (files instanceof List) {
            for (Object f : (List) files) {
                infos.add(ImageInfo.PARSER.parse(f));
            }
        }
        return new ExifInfoResult(AbsKscDataAccess.string(map, ExifInfoResult.KEY_RESULT), infos);
    }
}
