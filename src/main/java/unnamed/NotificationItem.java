/*
 * Plain holder for one notification: its date, HTML body, title, message id and importance level,
 * each with a getter and a setter. NotificationStore keys rows on messageId and sorts them on the
 * date text as it stands.
 */
package unnamed;

/**
 * A message from the server's notification list, as NotificationStore keeps it.
 */
public class NotificationItem {
    public String date;
    public String contentHtml;
    public String title;
    public String messageId;
    /**
     * Stays 0 when never set, and is stored in an integer column.
     */
    public int importanceLevel;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getImportanceLevel() {
        return importanceLevel;
    }

    public void setImportanceLevel(int importanceLevel) {
        this.importanceLevel = importanceLevel;
    }
}
