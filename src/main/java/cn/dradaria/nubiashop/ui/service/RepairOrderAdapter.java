/*
 * Backs a ListView with a caller-owned list of repair orders. The list's size drives getCount, and
 * getView fills one inflated row per order, reusing rows through a ViewHolder kept in each row's
 * tag.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.RepairNewOrder;

import java.util.List;

/**
 * Rows of the repair order list: phone model, status, service centre and appointment date.
 */
public class RepairOrderAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Held as given, not copied, so the caller's later changes appear once notifyDataSetChanged is
     * called.
     */
    private final List<RepairNewOrder> orders;

    public RepairOrderAdapter(Context context, List<RepairNewOrder> orders) {
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an order's id changes when rows above it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with false takes its layout params without attaching the row, because
            // the ListView attaches the row itself.
            convertView = inflater.inflate(R.layout.repair_order_item, parent, false);
            holder = new ViewHolder();
            holder.modelView = (TextView) convertView.findViewById(R.id.repair_model);
            holder.statusView = (TextView) convertView.findViewById(R.id.repair_status);
            holder.centerView = (TextView) convertView.findViewById(R.id.repair_center);
            holder.dateView = (TextView) convertView.findViewById(R.id.repair_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four texts are set on every call, because a reused row still shows the previous
        // order's values.
        RepairNewOrder order = orders.get(position);
        holder.modelView.setText(order.getNcode());
        holder.statusView.setText(order.getAppointmentstatus());
        holder.centerView.setText(order.getServiceCenterName());
        holder.dateView.setText(order.getAppointmentdatestr());
        return convertView;
    }

    private static class ViewHolder {
        TextView modelView;
        TextView statusView;
        TextView centerView;
        TextView dateView;
    }
}
