/*
 * Fragment showing a grid of medal images from a MedalInfoList passed through newInstance's
 * arguments under "data_key". The view is inflated once and cached in rootView; later onCreateView
 * calls detach it from its old parent and reuse it. Each call rebuilds the grid through
 * refreshMedals: medals with isReceived 1 show the light image, others the grey one, loaded
 * through NeoImageLoader. setMedalInfo swaps the data and rebuilds the grid at once.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.MedalInfoList;
import cn.dradaria.nubiashop.gson.MedalPictureItem;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;

public class MyMedalFragmet extends Fragment {

    private View rootView;

    private GridLayout medalGrid;

    private LayoutInflater inflater;

    private MedalInfoList medalInfo;

    /**
     * Storing the list as a serializable argument lets a recreated fragment read it back in
     * onCreate.
     */
    public static final MyMedalFragmet newInstance(MedalInfoList medalInfo) {
        MyMedalFragmet fragment = new MyMedalFragmet();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", medalInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for inflating medal cells in refreshMedals, which setMedalInfo can call outside
        // onCreateView.
        inflater = LayoutInflater.from(getActivity());
        medalInfo = (MedalInfoList) getArguments().getSerializable("data_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the cached view, detaching it from its previous parent first
        if(rootView != null){
            if(rootView.getParent() != null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }else{
            // medalGrid is assigned only here, on the first inflation.
            rootView = createView(inflater, container);
        }
        // The grid is rebuilt every time the view is handed out, so a reused view reflects the
        // current medalInfo.
        refreshMedals();
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.my_medal_layout, container, false);
        medalGrid = (GridLayout) view.findViewById(R.id.medal_product);
        return view;
    }

    private void refreshMedals() {
        if (medalGrid != null) {
            // Clearing first keeps repeated refreshes from stacking duplicate cells.
            medalGrid.removeAllViews();
        }
        for (MedalPictureItem medal : medalInfo.getMedals()) {
            // Inflated without a parent; the grid becomes its parent on addView below.
            View view = inflater.inflate(R.layout.medal_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.medal_img);
            // Only the value 1 counts as received; any other value shows the grey image.
            if (medal.getIsReceived() == 1) {
                NeoImageLoader.getInstance().displayImage(medal.getImageLight(), imageView,
                        NetworkUtils.getDisplayOptions(AppContext.getAppContext()));
            } else {
                NeoImageLoader.getInstance().displayImage(medal.getImageGrey(), imageView,
                        NetworkUtils.getDisplayOptions(AppContext.getAppContext()));
            }
            medalGrid.addView(view);
        }
    }

    /**
     * Expects onCreate to have run and the view to exist, since refreshMedals uses the inflater
     * and medalGrid.
     */
    public void setMedalInfo(MedalInfoList medalInfo) {
        this.medalInfo = medalInfo;
        refreshMedals();
    }
    
    @Override
    public void onDestroyView() {
        // Detaching the cached view lets the next onCreateView attach it to a new container.
        if(rootView != null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

}
