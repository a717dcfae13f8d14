/*
 * Shows the incidents screen: the view is inflated from fragment_incidents and returned unchanged,
 * and onViewCreated only defers to the base class, so no data is loaded or bound here.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class IncidentsFragment  extends BaseFragment{

    private RecyclerView mRecyclerView;
    public IncidentsFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_incidents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

}
