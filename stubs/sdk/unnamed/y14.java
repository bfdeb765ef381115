// Stand-in for the Supersonic offer-wall listener (Supersonic SDK not served by any registry); b() is the "closed" callback.
package unnamed;

public interface y14 {
    void onOfferwallInitSuccess();

    void c();

    void b();

    void a(Offer offer);

    boolean a(int amount, int total, boolean flag);

    void d(Offer offer);

    void e(Offer offer);
}
