package com.gartafen.milagro7;

import androidx.appcompat.app.AppCompatActivity;

// the cart screen: only opened from here; the cart itself is not part of this project
public class marketCart extends AppCompatActivity {
}
