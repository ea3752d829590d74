/* Stand-in for the closed Qupai video SDK (video cache), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.cache.disc.naming;

/** Names cache files after the hash of their url, with a ".tmp" suffix while they download. */
public class TempFileNameGenerator {
    public String generate(String url) {
        return Integer.toHexString(url.hashCode()) + ".tmp";
    }
}
