package cn.dradaria.nubiashop.utils;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;

/**
 * The header bar's full-screen menu: each entry opens one page of the main screen through the
 * actions the main screen already handles.
 */
public class MenuDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_dialog, container, false);
        view.findViewById(R.id.menu_close).setOnClickListener(this);
        view.findViewById(R.id.menu_home).setOnClickListener(this);
        view.findViewById(R.id.menu_category).setOnClickListener(this);
        view.findViewById(R.id.menu_cart).setOnClickListener(this);
        view.findViewById(R.id.menu_account).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String action = null;
        switch (v.getId()) {
            case R.id.menu_home:
                action = "continue_buy";
                break;
            case R.id.menu_category:
                action = "classification";
                break;
            case R.id.menu_cart:
                action = "cn.dradaria.action.SHORTCUT_CART";
                break;
            case R.id.menu_account:
                action = "cn.dradaria.action.SHORTCUT_ACCOUNT";
                break;
        }
        if (action != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setAction(action);
            startActivity(intent);
        }
        dismiss();
    }
}
