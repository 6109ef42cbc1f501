/*
 * Fills menu rows from MenuModel entries. It reuses a recycled row when the list offers one and
 * inflates menu_list_item otherwise, then sets the entry's icon drawable and title.
 */
package de.obvenix.epaper.ArrayAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvenix.epaper.Models.MenuModel;
import de.obvenix.epaper.R;

import java.util.LinkedList;

/**
 * The rows of a menu: icon and title.
 */
public class MenuListArrayAdapter extends android.widget.ArrayAdapter<MenuModel> {

    public MenuListArrayAdapter(Context context, LinkedList<MenuModel> items) {
        super(context, R.layout.menu_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a row that scrolled out of view; reusing it saves inflating a layout for
        // every position.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.menu_list_item, parent, false);
        MenuModel item = getItem(position);
        ((ImageView) row.findViewById(R.id.menu_item_icon)).setImageResource(item.itemthumb);
        ((TextView) row.findViewById(R.id.menu_item_title)).setText(item.itemtitel);
        return row;
    }
}
