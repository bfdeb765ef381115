// Stand-in for the AdColony request error (AdColony SDK not served by any registry): plain value holder.
package unnamed;

public class AdError {
    public final String zoneId;
    public final String message;

    public AdError(String zoneId, String message) {
        this.zoneId = zoneId;
        this.message = message;
    }
}
