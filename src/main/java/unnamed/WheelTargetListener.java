package unnamed;

/**
 * Told which slice the lucky wheel stopped on.
 */
public interface WheelTargetListener {
    void onTargetReached(WheelPrize prize);
}
