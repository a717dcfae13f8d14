package hk.syratro.hktaxidriver;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fragment with no view that is retained across MainActivity's recreation, so the DataObject it
 * holds survives a configuration change.
 */
public class RetainFragment extends Fragment {
    /**
     * Created once with the fragment. Because the instance is retained, getData() returns the same
     * object after MainActivity is recreated.
     */
    private final DataObject data = new DataObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public DataObject getData() {
        return data;
    }
}
