// Stand-in for the Supersonic offer-wall factory (Supersonic SDK not served by any registry): one shared Offerwall.
package unnamed;

public class OfferwallFactory {
    public static Offerwall instance;

    public static synchronized Offerwall getInstance() {
        if (instance == null) {
            instance = new Offerwall();
        }
        return instance;
    }
}
