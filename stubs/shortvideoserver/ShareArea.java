// Part of the replacement for the short-video API server (see ShortVideoServer): sharing and video
// links. file/share keeps each share of a video (table "shares": videoId, uid, time, and "taken"
// once the platform took it; the video's "shares" counts them); BASE/share/video?videoId=ID and
// BASE/share/topic?topicName=NAME are the pages the shared links open (the configuration's video
// and topic share addresses name them). file/analysisDetailUrl parses a link to a video page: one
// of this server's video pages is parsed into that video (while it is shown), kept as a task
// (table "linkTasks": taskId, uid, videoId, time) that publishing the link names; no other host
// is asked, so any other link is answered as not parsable.
package shortvideoserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class ShareArea implements ShortVideoServer.Area {

    /** The link parse answers ("status") the app reads: 0 parsed, others failed. */
    private static final int PARSED = 0, NOT_PARSABLE = 1;

    @Override
    public void register(ShortVideoServer server) {
        // shareType "share_click" (a platform picked in the share menu) is a share; "share_success"
        // (the platform took it) marks the user's last share of the video as taken.
        server.route("file/share", call -> {
            JsonObject video = call.store.find("videos", "videoId", call.require("videoId"));
            if (video == null || !TagArea.shown(video)) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no such video");
            }
            long uid = call.user() == null ? 0 : call.user().get("uid").getAsLong();
            long shares = video.has("shares") ? video.get("shares").getAsLong() : 0;
            List<JsonObject> mine = call.store.select("shares", share -> share.get("uid").getAsLong() == uid
                    && share.get("videoId").equals(video.get("videoId")));
            if ("share_click".equals(call.param("shareType"))) {
                JsonObject share = new JsonObject();
                share.add("videoId", video.get("videoId"));
                share.addProperty("uid", uid);
                share.addProperty("time", System.currentTimeMillis());
                call.store.table("shares").add(share);
                video.addProperty("shares", ++shares);
            } else if ("share_success".equals(call.param("shareType")) && !mine.isEmpty()) {
                mine.get(mine.size() - 1).addProperty("taken", true);
            }
            JsonObject reply = TagArea.result(0);
            reply.addProperty("shareNum", shares);
            return reply;
        });
        server.route("share/video", call -> {
            JsonObject video = call.store.find("videos", "videoId", call.param("videoId", ""));
            if (video == null || !TagArea.shown(video)) {
                return page("Video not found", "<p>This video is not available.</p>");
            }
            JsonObject author = call.store.find("users", "uid", VideoArea.longOf(video, "uid"));
            String title = String.valueOf(VideoArea.text(video, "title"));
            return page(title, "<h1>" + escape(title) + "</h1>"
                    + (author == null ? "" : "<p>" + escape(String.valueOf(VideoArea.text(author, "nickname"))) + "</p>")
                    + "<video controls poster=\"" + VideoArea.fileUrl(call, VideoArea.text(video, "cover")) + "\" src=\""
                    + VideoArea.fileUrl(call, VideoArea.text(video, "file")) + "\"></video>"
                    + "<p><a href=\"youliao://video/detail/" + video.get("videoId").getAsLong() + "\">Open in the app</a></p>");
        });
        server.route("share/topic", call -> {
            String topic = call.param("topicName", "");
            int count = TagArea.videosOf(call.store, topic).size();
            return page("#" + topic, "<h1>#" + escape(topic) + "</h1><p>" + count + (count == 1 ? " video" : " videos") + "</p>"
                    + "<p><a href=\"youliao://topic/video/" + escape(topic) + "\">Open in the app</a></p>");
        });
        server.route("file/analysisDetailUrl", call -> {
            JsonObject user = call.requireUser();
            JsonObject reply = new JsonObject();
            JsonObject video = linkedVideo(call, call.require("detailUrl").trim());
            if (video == null || !TagArea.shown(video)) {
                reply.addProperty("status", NOT_PARSABLE);
                return reply;
            }
            JsonObject task = new JsonObject();
            task.addProperty("taskId", Store.randomHex(8));
            task.add("uid", user.get("uid"));
            task.add("videoId", video.get("videoId"));
            task.addProperty("time", System.currentTimeMillis());
            call.store.table("linkTasks").add(task);
            File file = VideoArea.text(video, "file") == null ? null : call.store.file(VideoArea.text(video, "file"));
            reply.addProperty("status", PARSED);
            reply.add("taskId", task.get("taskId"));
            reply.addProperty("playUrl", VideoArea.fileUrl(call, VideoArea.text(video, "file")));
            reply.addProperty("vframe", VideoArea.fileUrl(call, VideoArea.text(video, "cover")));
            reply.add("title", video.get("title"));
            reply.add("length", video.get("length"));
            reply.addProperty("size", file == null ? 0 : file.length());
            reply.addProperty("source", "youliao");
            return reply;
        });
    }

    /** The video whose page on this server (BASE/share/video?videoId=ID) LINK names, or null. */
    private static JsonObject linkedVideo(Call call, String link) {
        URI uri, base = URI.create(call.server.baseUrl());
        try {
            uri = new URI(link);
        } catch (Exception e) {
            return null;
        }
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())
                || !base.getHost().equals(uri.getHost()) || base.getPort() != uri.getPort()
                || !"/share/video".equals(uri.getPath()) || uri.getRawQuery() == null) {
            return null;
        }
        for (String pair : uri.getRawQuery().split("&")) {
            if (pair.startsWith("videoId=")) {
                return call.store.find("videos", "videoId", URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    /** A small HTML page (see ShortVideoServer: a route's "html" is answered as the page). */
    private static JsonObject page(String title, String body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + body + "</body></html>");
        return reply;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
