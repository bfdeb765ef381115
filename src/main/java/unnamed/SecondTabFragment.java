package unnamed;

/**
 * History tab of the offers opened.
 */
public class SecondTabFragment extends FirstTabFragment {

    public SecondTabFragment() {
        state = 1;
    }
}
