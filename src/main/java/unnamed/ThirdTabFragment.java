package unnamed;

/**
 * History tab of the offers credited.
 */
public class ThirdTabFragment extends FirstTabFragment {

    public ThirdTabFragment() {
        state = 2;
    }
}
