/*
 * Feeds the navigation drawer's list: each row shows an icon and a title taken from a MenuItem2 in
 * the constructor's list. getView inflates a row only when no recycled view is offered, caches its
 * two child views in a DrawerViewHolder stored as the row's tag, and reuses that holder on later
 * calls. getDrawerItemType maps a position to its MenuItem2.Screen.
 */
package com.cms.xml.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.data.MenuItem2;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter {

    private List<MenuItem2> items;
    private Context context;

    public DrawerAdapter(Context context, int resource, List items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the typed menu entry, so callers can cast the result to MenuItem2.
        return getDrawerItem(position);
    }

    public MenuItem2 getDrawerItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // sets up the view for the navigation drawer
        final DrawerViewHolder holder;

        if (convertView == null) {
            holder = new DrawerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_drawer, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView_drawer_item);
            holder.label = (TextView) convertView.findViewById(R.id.textView_drawer_item);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so the id lookups are not
            // repeated.
            holder = (DrawerViewHolder) convertView.getTag();
        }

        MenuItem2 item = getDrawerItem(position);

        // The item's index is used as the drawable resource id of the icon.
        holder.icon.setImageResource(item.getIndex());
        holder.label.setText(item.getTitle());

        return convertView;
    }

    public MenuItem2.Screen getDrawerItemType(int position) {
        return items.get(position).getScreen();
    }

    static class DrawerViewHolder {
        TextView label;
        ImageView icon;
    }
}
