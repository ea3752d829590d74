/*
 * Maps source package-name strings to constants, with others as a catch-all entry.
 * getVideoCategoryByName scans values() in order and returns null when nothing matches, which
 * includes null input because equals(null) is false.
 */
package com.cyvolio.shortvideo.upload;

public enum VideoCategory {
	com_tencent_mm("com.tencent.mm"),
	com_smile_gifmaker("com.smile.gifmaker"),
	com_yixia_videoeditor("com.yixia.videoeditor"),
	com_meitu_meipaimv("com.meitu.meipaimv"),
	com_yixia_xiaokaxiu("com.yixia.xiaokaxiu"),
	com_yunfan_topvideo("com.yunfan.topvideo"),
	com_funinhand_weibo("com.funinhand.weibo"),

	com_duanqu_qupai("com.duanqu.qupai"),
	com_duowan_lolbox("com.duowan.lolbox"),

	com_instagram_android("com.instagram.android"),
	com_twitter_android("com.twitter.android"),
    com_facebook_orca("com.facebook.orca"),
    org_telegram_messenger("org.telegram.messenger"),
    jp_naver_line_android("jp.naver.line.android"),
    com_viber_voip("com.viber.voip"),
    com_xlredapple_camera("com.xlredapple.camera"),
    cn_sybedor_android("cn.sybedor.android"),
    others("others");

    private String name;
    private VideoCategory(String name) {
        this.name = name;
    }

    /**
     * Compares against the stored dotted string, not the Java constant name, so "others" matches
     * while an underscore form of a dotted name returns null.
     */
    public static VideoCategory getVideoCategoryByName(String name) {
        for (VideoCategory category : VideoCategory.values()) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }
    public String getName() {
        return name;
    }

}
