/*
 * Shows a full-screen, title-less menu dialog whose rows come from the server. onCreateView
 * inflates the layout, wires the close button and asks ApiController for the header menu. Each
 * returned item becomes a TextView row through addItem. A tap goes through open, which picks a
 * screen by the first filled field of the item, and then dismisses the dialog. menuList lives from
 * onCreateView to onDestroyView, and the asynchronous callback checks it so that a late answer
 * adds nothing.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AggregateNormalActivity;
import cn.dradaria.nubiashop.AggregateRedMagicActivity;
import cn.dradaria.nubiashop.AggregateWebActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.main.GetHeadMenuItem;

import java.util.List;

/**
 * The header bar's full-screen menu, one entry per item of the server's header menu: a category
 * (cate_tag) opens its aggregate page, the dark one for category "133"; a view_url opens the web
 * aggregate page, a url the web page.
 */
public class MenuDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; null outside that span.
     */
    private LinearLayout menuList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, so it is called in onCreate
        // rather than onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.FullDialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_dialog, container, false);
        view.findViewById(R.id.menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        menuList = (LinearLayout) view.findViewById(R.id.menu_list);
        ApiController.getInstance().getHeadMenu(new RequestCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
                // The answer may arrive after the view was destroyed or the fragment detached;
                // this check then skips adding rows, instead of touching a released list.
                if (menuList == null || getActivity() == null) {
                    return;
                }
                // data is expected to be a List of GetHeadMenuItem; any other type throws
                // ClassCastException here.
                for (Object item : (List<?>) data) {
                    addItem(inflater, (GetHeadMenuItem) item);
                }
            }

            // On failure no rows are added, and the menu stays empty apart from its close button.
            @Override
            public void onError(AppException exception, String requestCode) {
            }
        });
        return view;
    }

    private void addItem(LayoutInflater inflater, final GetHeadMenuItem item) {
        // Inflated against menuList for its layout params but not attached (false); addView below
        // attaches it once.
        TextView entry = (TextView) inflater.inflate(R.layout.menu_dialog_item, menuList, false);
        entry.setText(item.getName());
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(getActivity(), item);
                dismiss();
            }
        });
        menuList.addView(entry);
    }

    private static void open(Activity activity, GetHeadMenuItem item) {
        Intent intent;
        // The fields are tried in the order cate_tag, view_url, url, and the first non-empty one
        // wins. For example, an item with cate_tag "12" and a url opens AggregateNormalActivity
        // with cate_id "12". An item with none of them set opens nothing.
        if (!TextUtils.isEmpty(item.getCateTag())) {
            intent = new Intent(activity, "133".equals(item.getCateTag())
                    ? AggregateRedMagicActivity.class : AggregateNormalActivity.class);
            intent.putExtra("cate_id", item.getCateTag());
        } else if (!TextUtils.isEmpty(item.getViewUrl())) {
            intent = new Intent(activity, AggregateWebActivity.class);
            intent.putExtra("load_url", item.getViewUrl());
        } else if (!TextUtils.isEmpty(item.getUrl())) {
            intent = new Intent(activity, WebActivity.class);
            intent.putExtra("load_url", item.getUrl());
        } else {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        menuList = null;
    }
}
