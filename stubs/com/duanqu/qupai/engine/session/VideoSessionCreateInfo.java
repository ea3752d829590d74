/* Stand-in for the closed Qupai video SDK (engine session), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.engine.session;

/** What a session exports: the movie and thumbnail options and the watermark. */
public class VideoSessionCreateInfo {
    private MovieExportOptions movieExportOptions = new MovieExportOptions();
    private ThumbnailExportOptions thumbnailExportOptions = new ThumbnailExportOptions();
    private String waterMarkPath;
    private int waterMarkPosition;
    private int watermarkOffsetWidth;
    private int watermarkOffsetHeight;
    private int watermarkWidth;
    private int watermarkHeight;

    public MovieExportOptions getMovieExportOptions() {
        return movieExportOptions;
    }

    public ThumbnailExportOptions getThumbnailExportOptions() {
        return thumbnailExportOptions;
    }

    public String getWaterMarkPath() {
        return waterMarkPath;
    }

    public int getWaterMarkPosition() {
        return waterMarkPosition;
    }

    public int getWatermarkOffsetWidth() {
        return watermarkOffsetWidth;
    }

    public int getWatermarkOffsetHeight() {
        return watermarkOffsetHeight;
    }

    public int getWatermarkWidth() {
        return watermarkWidth;
    }

    public int getWatermarkHeight() {
        return watermarkHeight;
    }

    public static class Builder {
        private final VideoSessionCreateInfo info = new VideoSessionCreateInfo();

        public Builder setMovieExportOptions(MovieExportOptions options) {
            info.movieExportOptions = options;
            return this;
        }

        public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
            info.thumbnailExportOptions = options;
            return this;
        }

        public Builder setWaterMarkPath(String path) {
            info.waterMarkPath = path;
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            info.waterMarkPosition = position;
            return this;
        }

        public Builder setWatermarkOffsetWidth(int px) {
            info.watermarkOffsetWidth = px;
            return this;
        }

        public Builder setWatermarkOffsetHeight(int px) {
            info.watermarkOffsetHeight = px;
            return this;
        }

        public Builder setWatermarkWidth(int px) {
            info.watermarkWidth = px;
            return this;
        }

        public Builder setWatermarkHeight(int px) {
            info.watermarkHeight = px;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return info;
        }
    }
}
