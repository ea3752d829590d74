package cn.sybedor.android.sdk.model;

/**
 * An article the user published: its id, author, link, title and when it was last updated.
 */
public class ArticleFile {
    private int articleId;
    private String author;
    private String link;
    private String title;
    private long updateDate;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArticleFile && ((ArticleFile) o).articleId == articleId;
    }

    @Override
    public int hashCode() {
        return articleId;
    }
}
