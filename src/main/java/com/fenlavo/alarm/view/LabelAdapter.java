/*
 * Binds a list of IntervalItem objects to rows, showing each item's label in a TextView that is
 * inflated from LayoutIds.LAYOUT_MAIN or reused when the parent passes back a row. The adapter
 * reads the list it was given in place, so getCount and getView follow whatever that list holds at
 * call time.
 */
package com.fenlavo.alarm.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.alarm.res.LayoutIds;
import app.alarm.model.IntervalItem;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends BaseAdapter implements Filterable {

    private int textColor = Color.WHITE;
    private List<IntervalItem> items = new ArrayList<>();

    public LabelAdapter(List<IntervalItem> items, int textColor) {
        // The caller's list is kept by reference, and getItems hands back this same object.
        this.items = items;
        this.textColor = textColor;
    }

    @Override
    public IntervalItem getItem(int position) {
        return items.get(position);
    }

    public List<IntervalItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an item's id shifts when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        if (rootView == null) {
            final LayoutInflater inflater = (LayoutInflater)
                    parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot false lets the parent attach the row itself; the
            // layout's root must be a TextView for the cast below.
            rootView = inflater.inflate(LayoutIds.LAYOUT_MAIN, parent, false);
        }
        TextView tv = (TextView) rootView;
        tv.setText(getItem(position).getLabel());
        // Passing white leaves the inflated row's own text color untouched.
        if(textColor != Color.WHITE){
            tv.setTextColor(textColor);
        }
        return rootView;
    }
}
