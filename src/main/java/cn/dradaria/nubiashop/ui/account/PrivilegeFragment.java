/*
 * A pager page that shows one benefit as padded plain text in a TextView built in code, with no
 * layout file.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of the privilege detail: the benefit's text, handed in as "title".
 */
public class PrivilegeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        // Converts 16 dp to pixels; at density 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // Arguments must be set with a "title" entry; without arguments getArguments() is null and
        // this throws.
        textView.setText(getArguments().getString("title"));
        return textView;
    }
}
