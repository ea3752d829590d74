package cn.sybedor.android.imagemerge;

import java.util.ArrayList;
import java.util.List;

/** The extra copies of one photo (same checksum) that a merge removes; the kept copy is not here. */
public class ScanGroup {

    private final String sha1;
    private final List<String> paths = new ArrayList<String>();

    public ScanGroup(String sha1) {
        this.sha1 = sha1;
    }

    public String getSha1() {
        return sha1;
    }

    public List<String> getPaths() {
        return paths;
    }
}
