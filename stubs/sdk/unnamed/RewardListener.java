// Stand-in for the AdColony rewarded-ad listener (AdColony SDK not served by any registry).
package unnamed;

public abstract class RewardListener {
    public abstract void onRequestFilled(RewardedAd rewardedAd);

    public void onRequestNotFilled(AdError error) {
    }

    public void onOpened(RewardedAd rewardedAd) {
    }

    public void onExpiring(RewardedAd rewardedAd) {
    }
}
