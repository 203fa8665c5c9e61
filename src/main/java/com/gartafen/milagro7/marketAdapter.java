package com.gartafen.milagro7;

import android.view.View;

public class marketAdapter {

    public interface customButtonListener {
        void onButtonClickListner(int position, String value, String getNewsID, View v);
    }
}
