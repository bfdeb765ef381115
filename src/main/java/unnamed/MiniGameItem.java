package unnamed;

/**
 * An entry of the Get More and mini games lists: its tag (what a tap opens), image, title and
 * description.
 */
public class MiniGameItem {
    public String tag;
    public int imageRes;
    public String title;
    public String description;

    public MiniGameItem(String tag, int imageRes, String title, String description) {
        this.tag = tag;
        this.imageRes = imageRes;
        this.title = title;
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
