// Stand-in for the Supersonic offer-wall listener (Supersonic SDK not served by any registry).
package unnamed;

public interface OfferwallListener {
    void onOfferwallInitSuccess();

    void c();

    void onOfferwallClosed();

    void a(Offer offer);

    boolean a(int amount, int total, boolean flag);

    void d(Offer offer);

    void e(Offer offer);
}
