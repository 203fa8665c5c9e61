package com.gartafen.milagro7;

import android.content.Context;
import android.widget.Toast;

public class MainActivity {

    public static boolean checklogIn(Context context) {
        String unm = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("Unm", "");
        if (unm.equals("")) {
            Toast.makeText(context, R.string.please_login, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
