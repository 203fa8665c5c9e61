package com.gartafen.milagro7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class marketDetailaddOnAdapter extends ArrayAdapter<News> {

    private final int resource;

    public marketDetailaddOnAdapter(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        News news = getItem(position);
        ((TextView) v.findViewById(R.id.addOnName)).setText(news.getItemDetail1());
        ((TextView) v.findViewById(R.id.addOnDetail)).setText(news.getItemDetail2());
        boolean chosen = marketItemDetail.selectedAddOnArray.contains(news.getItemDetail13());
        v.setBackgroundColor(getContext().getResources().getColor(chosen ? R.color.addOnChosen : R.color.addOnFree));
        return v;
    }
}
