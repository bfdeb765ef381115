// Stand-in for a Supersonic offer-wall offer (Supersonic SDK not served by any registry): plain value holder.
package unnamed;

public class Offer {
    public String id;
    public String title;
    public int reward;
}
