/*
 * Plain holder for one game: its code, icon address, guide text, title and page address. Each
 * field is public and also has a getter and a setter.
 */
package unnamed;

/**
 * A partner game of the games list, as App.getListGamesToPlay sends it.
 */
public class GameItem {
    public String gameCode;
    public String iconUrl;
    public String textGuide;
    public String title;
    /**
     * GameListAdapter parses this as a Uri and opens it with ACTION_VIEW when the row is tapped.
     */
    public String url;

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTextGuide() {
        return textGuide;
    }

    public void setTextGuide(String textGuide) {
        this.textGuide = textGuide;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
