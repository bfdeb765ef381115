// Stand-in for the Adxmi offer-wall dialog listener (Adxmi SDK not served by any registry).
package net.adxmi.android.os;

public interface OffersWallDialogListener {
    void onDialogClose();
}
