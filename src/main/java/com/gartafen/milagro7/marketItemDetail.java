/*
 * Shows one market item fetched from the server and lets the user put it in the cart or buy it at
 * once. onCreate reads the item ID from the intent and calls getItemDetail, whose response fills
 * the price texts, a photo URL list for the swipeable top image, the variant names in a horizontal
 * RecyclerView, the cart badge, the order-time window and the add-on classes. The add-to-cart and
 * buy-now buttons go through checkBeforeBuy, which checks the order window and the chosen variant
 * and then walks the add-on panel one class at a time. The last class's Next button calls
 * addToCart. jArray, selectedItemToBuyID, the static selectedAddOnArray and addOnNow/addOnMax
 * carry state between these steps, and a slide-in menu is moved with translate animations and
 * padding.
 */
package com.gartafen.milagro7;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rd.PageIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marketItemDetail extends AppCompatActivity implements AsyncResponse, marketAdapter.customButtonListener, View.OnTouchListener, MyRecyclerViewAdapter.ItemClickListener {

    private static final String TAG = "stafftList";
    /**
     * Item ID sent to the server as "itemID". The default is overwritten in onCreate by the
     * "name1" intent extra, which is null when the extra is absent.
     */
    public String comeInString = "4";
    Toolbar toolbar;
    MenuItem searchItem;
    SearchView user_search;
    /**
     * Last parsed item response. Index 0 is an array with one object per variant (price, texts,
     * photos, add-ons). Index 1 is an object whose "cartTotal" feeds the badge.
     */
    JSONArray jArray;
    /**
     * First variant object of the last response. Its fields fill the top texts and give the photo
     * count and item ID for the photo URLs.
     */
    JSONObject jObjItemInfo;
    ArrayList<News> newsList;
    ProgressDialog dialog;
    ImageView headIcon;
    TextView headText1,headText2, textCartItemCount, menuheadText1;
    ImageView menuheadIcon, homeImage1, homeImage2, homeImage3, wingIcon;
    TextView homeText1, homeText2, homeText3, homeText4, homeText5,homeText6,homeText7, homeText8;
    Array selectedStaff;
    String selectedStaffID;
    Button booknowbuton;
    TextView topic;
    /**
     * Set to "Yes" by boyNowBtn. After the server accepts the cart add, the "Yes" path opens
     * marketCart instead of the confirm dialog and sets it back to "No".
     */
    String buyNowYesOrNot = "No";
    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name1 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_name2 = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_picture = "com.newthinktank.myfristapp.message";
    int joinCount = 0;
    /**
     * Stays empty until a variant is tapped, or until a response holds exactly one variant.
     * checkBeforeBuy refuses to continue while it is empty.
     */
    String selectedItemToBuyID = "";
    //for Cart
    int mCartItemCount = 0;
    private MyRecyclerViewAdapter horiAdapter;
    RecyclerView recyclerView;
    ScrollView scrollerView;
    int pageNum =1;
    /**
     * Index into photoUrlArray of the photo on screen. makeImage wraps it around both ends of the
     * list.
     */
    int photoIndex=0;
    /**
     * Raw list of photo URL strings, rebuilt on every item response. makeImage does nothing while
     * it is null or empty.
     */
    ArrayList photoUrlArray;
    int totalNoOfImage = 0;
    String StaffNumberToBook = "";
    PageIndicatorView pageIndicatorView;
    ConstraintLayout botView, midView, menuView, topView, motherView;

    //add on
    Button addOnNextBtnLB, addOnBacnBtnLB, goButton;
    ConstraintLayout selectAddOnParent;
    TextView selectAddOnTopLabel;
    /**
     * addOnNow is the index of the add-on class on screen and addOnMax is the class count.
     * canOrderStart and canOrderEnd are times in "Hmm" form, so 930 is 9:30, and both at 0 means
     * ordering is open at any time.
     */
    int addOnNow, addOnMax, canOrderStart, canOrderEnd;
    marketDetailaddOnAdapter adapterAdOn;
    /**
     * Static list of the aoID strings picked across all add-on classes. It is cleared on each item
     * load and each time checkBeforeBuy starts the add-on walk, and addToCart joins it into the
     * request.
     */
    public static ArrayList selectedAddOnArray;
    ListView addOnList1, list;
    /**
     * jsonAddOn is the "addOnClass" array of the first variant. jsonAddOnOneClass is the "detail"
     * array of the class at addOnNow, which the click handler and addOnNextBtnAction both count
     * against.
     */
    JSONArray jsonAddOn, jsonAddOnOneClass;
    String pass, unm;
    Boolean openWhatsapp;
    RelativeLayout searchOptionView;
    private BottomNavigationView bottomNavigationView;
    /**
     * Touch-down bookkeeping for dragging topView. _xDelta and _xDeltaRight tie the finger's raw X
     * to the left and right margins, and _xOrg is the start X used to tell a swipe from a tap.
     */
    private int _xDelta,_xDeltaRight,_xOrg,_yOrg;
    /**
     * Screen size in pixels, taken before the layout is set. width is the distance the side menu
     * is moved off screen.
     */
    float width,height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Created before anything else so the static add-on list is never null when the first
        // response or a tap reads it.
        selectedAddOnArray = new ArrayList();
        jObjItemInfo = new JSONObject();

        Intent intent = getIntent();
        // The item ID must be set before getItemDetail below, because that request sends it.
        comeInString = intent.getStringExtra("name1");

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_detail);

        homeImage1 = findViewById(R.id.imageView8);
        homeText1 = findViewById(R.id.textView27);
        homeText2 = findViewById(R.id.textView28);
        homeText3 = findViewById(R.id.textView29);
        homeText4 = findViewById(R.id.textView30);
        homeText5 = findViewById(R.id.textView31);
        homeText6 = findViewById(R.id.textView41);
        homeText7 = findViewById(R.id.textView42);

        homeText8 = findViewById(R.id.textView32);




        addOnList1 = findViewById(R.id.addonList);
        selectAddOnParent = findViewById(R.id.selectAddOnParent);
        // The add-on panel stays hidden until checkBeforeBuy needs the user to pick add-ons.
        selectAddOnParent.setVisibility(View.GONE);
        selectAddOnTopLabel = findViewById(R.id.textView15);
        addOnNextBtnLB = findViewById(R.id.postToMap2);
        addOnBacnBtnLB = findViewById(R.id.backToMap2);

        scrollerView = findViewById(R.id.scrollOfItemDetail);
        topView = findViewById(R.id.topView);
        recyclerView = findViewById(R.id.rvAnimals);
        // Variant names are laid out in one horizontal row.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        motherView = findViewById(R.id.motherView);
        menuView = findViewById(R.id.menuView);
        // Pushes the menu off screen at once, with a zero-length animation, so it starts closed.
        menuHide(menuView);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        // No dots are shown until the response tells how many photos exist.
        pageIndicatorView.setCount(0);

        // Shows the loading dialog and starts the item request. The argument is not read.
        getItemDetail(null);

        // The default action bar is hidden because toolbar2 below carries the title and menu.
        getSupportActionBar().hide();

        toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray_button));
        toolbar.inflateMenu(R.menu.menu_news_list);
        Menu menu = toolbar.getMenu();
        searchItem = menu.findItem(R.id.search_id);
        // The inflated menu includes a search item that this screen keeps hidden.
        searchItem.setVisible(false);

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_cart);
        View actionView = MenuItemCompat.getActionView(menuItem);
        // The badge lives inside the cart item's custom action view, so it is found there and not
        // in the activity layout.
        textCartItemCount = actionView.findViewById(R.id.cart_badge);
        // mCartItemCount is still 0 here, so the badge starts hidden until the response gives a
        // count.
        setupBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The cart opens only when MainActivity.checklogIn returns true.
                if (MainActivity.checklogIn(marketItemDetail.this)) {
                    Intent intent = new Intent(marketItemDetail.this, marketCart.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        // Swipe gestures on the top photo area are handled in onTouch.
        topView.setOnTouchListener(this);



    }






    /**
     * Builds a language-only Locale when country is empty, otherwise a language-plus-country
     * Locale. It then writes it into the resource configuration so later resource lookups use it.
     */
    public void setLocale(String lang, String country) {
        Locale locale;
        if (country.equals("")) {
            locale = new Locale(lang);
        } else {
            locale = new Locale(lang, country);
        }
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    /**
     * Moves photoIndex by delta (1 next, -1 previous, 0 reload), wraps it, and loads that photo.
     * With 3 photos, index 2 plus 1 gives 3, which wraps to 0, and index 0 minus 1 wraps to 2.
     */
    private void makeImage(int delta) {
        // nothing to show until at least one photo is known
        if (photoUrlArray == null || photoUrlArray.isEmpty()) {
            return;
        }
        photoIndex += delta;
        if (photoIndex > photoUrlArray.size() - 1) {
            photoIndex = 0;
        } else if (photoIndex < 0) {
            photoIndex = photoUrlArray.size() - 1;
        }
        // Keeps the page dots in step with the photo shown.
        pageIndicatorView.setSelection(photoIndex);
        // Clears the old picture first so it is not shown while the new URL loads.
        homeImage1.setImageDrawable(null);
        String photoUrl = (String) photoUrlArray.get(photoIndex);
        // The URL is handed to LoadPhoto with homeImage1 as its target view.
        new LoadPhoto(homeImage1).execute(photoUrl);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stops the enclosing ScrollView from taking over the gesture, so horizontal drags
            // reach this view.
            scrollerView.requestDisallowInterceptTouchEvent(true);
            openWhatsapp = true;
            ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams)view.getLayoutParams();
            // Offsets are stored so a later X gives the new margins. With leftMargin 800 and
            // touch-down at X 500, _xDelta is -300, and a move to X 600 gives leftMargin 900, so
            // the view follows the finger by 100 px.
            _xDelta = X - lParams.leftMargin;
            _xDeltaRight = X + lParams.rightMargin;
            _xOrg = X;
            _yOrg = Y;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(view == topView) {
                // A positive move of more than 20 px (finger moved right) shows the previous
                // photo. A negative one shows the next. Moves of 20 px or less count as a tap.
                if (Math.abs(X - _xOrg) > 20) {
                    if (X - _xOrg > 20) {
                        movePhotoToPrevious(X, view);
                    } else if (X - _xOrg < -20) {
                        movePhotoToNext(X, view);
                    }
                } else {
                    // A short move snaps the view back to its rest position, 400 dp margins on
                    // both sides, which is where the photo animations also end.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = (int)(400.0f * getResources().getDisplayMetrics().density);
                    layoutParams.rightMargin = (int)(400.0f * getResources().getDisplayMetrics().density);
                    view.setLayoutParams(layoutParams);
                }
            }
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if(view == topView) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // Left margin grows and right margin shrinks by the same amount, so the view keeps
                // its width while it moves sideways.
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.rightMargin = -X + _xDeltaRight;
                view.setLayoutParams(layoutParams);
            }
        }
        return true;
    }

    /**
     * Slides the photo view left over 300 ms, from its dragged position to left margin 0 and right
     * margin 800 dp. It then loads the next photo and slides it in from the right.
     */
    private void movePhotoToNext(int X, final View view) {
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("leftMargin", X-_xDelta, (int)(0.0f * getResources().getDisplayMetrics().density));
        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("rightMargin", -X + _xDeltaRight, (int)(800.0f*getResources().getDisplayMetrics().density));
        ValueAnimator xa = ValueAnimator.ofPropertyValuesHolder(pvhLeft, pvhRight);
        xa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)view.getLayoutParams();
                // The animated values are written back as margins and applied through motherView,
                // which holds topView.
                layoutParams.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view,layoutParams);
            }
        });
        xa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                makeImage(1);
                movePhotoInFromRight(view);
            }
        });
        xa.setDuration(300);
        xa.start();
    }
    /**
     * Puts the view at left margin 800 dp and right margin 0, on the right side, then animates
     * both margins to 400 dp over 300 ms. The new photo enters from the right and stops at the
     * rest position.
     */
    private void movePhotoInFromRight(final View view)  {
        PropertyValuesHolder pvhLeft2 = PropertyValuesHolder.ofInt("leftMargin", (int)(800.0f*getResources().getDisplayMetrics().density), (int)(400.0f*getResources().getDisplayMetrics().density));
        PropertyValuesHolder pvhRight2 = PropertyValuesHolder.ofInt("rightMargin", (int)(0.0f*getResources().getDisplayMetrics().density), (int)(400.0f*getResources().getDisplayMetrics().density));
        PropertyValuesHolder pvhLeft3 = PropertyValuesHolder.ofInt("leftMargin2", (int)(400.0f*getResources().getDisplayMetrics().density), (int)(0.0f*getResources().getDisplayMetrics().density));
        PropertyValuesHolder pvhRight3 = PropertyValuesHolder.ofInt("rightMargin2", (int)(400.0f*getResources().getDisplayMetrics().density), (int)(800.0f*getResources().getDisplayMetrics().density));
        ValueAnimator xb = ValueAnimator.ofPropertyValuesHolder(pvhLeft2, pvhRight2, pvhLeft3, pvhRight3);
        xb.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view,layoutParams);
            }
        });
        xb.setDuration(300);
        xb.start();
    }

    /**
     * Mirror of movePhotoToNext. The view slides right to left margin 800 dp and right margin 0,
     * the previous photo is loaded, and it then enters from the left.
     */
    private void movePhotoToPrevious(int X, final View view) {
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("leftMargin", X-_xDelta, (int)(800.0f*getResources().getDisplayMetrics().density));
        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("rightMargin", -X + _xDeltaRight, (int)(0.0f*getResources().getDisplayMetrics().density));
        ValueAnimator xa = ValueAnimator.ofPropertyValuesHolder(pvhLeft,pvhRight);
        xa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view,layoutParams);
            }
        });
        xa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                makeImage(-1);
                movePhotoInFromLeft(view);
            }
        });
        xa.setDuration(300);
        xa.start();

    }

    /**
     * Starts the view at left margin 0 and right margin 800 dp and animates both to 400 dp over
     * 300 ms. The previous photo enters from the left and stops at rest.
     */
    private void movePhotoInFromLeft(final View view) {

        PropertyValuesHolder pvhLeft2 = PropertyValuesHolder.ofInt("leftMargin", (int)(0.0f*getResources().getDisplayMetrics().density), (int)(400.0f*getResources().getDisplayMetrics().density));
        PropertyValuesHolder pvhRight2 = PropertyValuesHolder.ofInt("rightMargin", (int)(800.0f*getResources().getDisplayMetrics().density), (int)(400.0f*getResources().getDisplayMetrics().density));
        PropertyValuesHolder pvhLeft3 = PropertyValuesHolder.ofInt("leftMargin2", (int)(400.0f*getResources().getDisplayMetrics().density), (int)(800.0f*getResources().getDisplayMetrics().density));
        PropertyValuesHolder pvhRight3 = PropertyValuesHolder.ofInt("rightMargin2", (int)(400.0f*getResources().getDisplayMetrics().density), (int)(0.0f*getResources().getDisplayMetrics().density));
        ValueAnimator xb = ValueAnimator.ofPropertyValuesHolder(pvhLeft2,pvhRight2,pvhLeft3,pvhRight3);
        xb.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)view.getLayoutParams();
                layoutParams.leftMargin = (int) valueAnimator.getAnimatedValue("leftMargin");
                layoutParams.rightMargin = (int) valueAnimator.getAnimatedValue("rightMargin");
                motherView.updateViewLayout(view,layoutParams);
            }

        });
        xb.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
            }
        });
        xb.setDuration(300);
        xb.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                menuShow(menuView,500);
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the side menu at once. A zero-length translate by -width with fillAfter keeps it drawn
     * off screen, and the end callback shifts its padding by width so its contents move to match.
     */
    private void menuHide(final ConstraintLayout target) {
        // prepare the animation
        TranslateAnimation animation = new TranslateAnimation(-width, -width, 0.0F, 0.0F);
        animation.setDuration(0);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Hardware acceleration for better animation drawing performance
                target.setLayerType(ConstraintLayout.LAYER_TYPE_HARDWARE,null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // set drawing strategy back to auto
                target.setLayerType(ConstraintLayout.LAYER_TYPE_NONE,null);
                target.setPadding(Math.round(width), 0, Math.round(-width), 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // not used
            }
        });
        // start the animation
        target.startAnimation(animation);
    }

    /**
     * Tap handler for the menu button. Gives haptic feedback and slides the menu in over 500 ms.
     */
    public void showmenubutton(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        menuShow(menuView,500);
    }

    /**
     * Slides the menu in from -width to its place over the given duration. The padding animator
     * clears all padding on its first frame, which undoes the offset menuHide or menuBack left
     * behind.
     */
    private void menuShow(final ConstraintLayout target, int duration) {
        // prepare the animation
        ValueAnimator anim1 = ValueAnimator.ofInt(target .getPaddingRight(), 0);
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                target.setPadding(0, 0, 0, 0);
            }
        });
        anim1.setDuration(duration);
        anim1.start();
        TranslateAnimation animation = new TranslateAnimation(-width, 0.0F, 0.0F, 0.0F);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hardware acceleration for better animation drawing performance
                target.setLayerType(ConstraintLayout.LAYER_TYPE_HARDWARE,null);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // set drawing strategy back to auto
                target.setLayerType(ConstraintLayout.LAYER_TYPE_NONE,null);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // not used
            }
        });
        // start the animation
        target.startAnimation(animation);
    }

    /**
     * Slides the menu back out to -width. When the slide ends, the padding is set to -width left
     * and width right so the contents stay off screen.
     */
    private void menuBack(final ConstraintLayout target, int duration) {
        // prepare the animation
        TranslateAnimation animation = new TranslateAnimation(0.0F, -width, 0.0F, 0.0F);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {  }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setPadding((int) -width, 0, (int) width, 0);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // not used
            }
        });
        target.startAnimation(animation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onButtonClickListner(int position, String value, String getNewsID, View v) {
        Toast.makeText(this, "Button click " + value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the badge when the count is 0 and otherwise shows the count capped at 99, so a count
     * of 150 reads "99". Nothing happens if the badge view was not found.
     */
    private void setupBadge() {
        if (textCartItemCount != null) {
            if (mCartItemCount == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void processFinish(StringBuilder result, String type) {
        dialog.dismiss();
        if (result == null) { //no internet
            nonetwork();
        } else if (type.equals("1")) {
            // Every field below is read from the response in turn, so a JSONException partway
            // leaves the earlier views updated and the later state unchanged.
            try {
                selectedAddOnArray = new ArrayList();
                //keep details
                jArray = new JSONArray(result.toString());
                jObjItemInfo = jArray.getJSONArray(0).getJSONObject(0);
                //for showing top
                String price1 = jObjItemInfo.getString("itemPriceOrg");
                String price2 = jObjItemInfo.getString("itemPrice");
                // Discount in percent, derived from the original and current prices. For
                // itemPriceOrg "100" and itemPrice "80", off is 100 × (1 − 0.8) = 20, shown as
                // "20" plus the off string. If either price does not parse, off stays 0. If both
                // are "0", 0/0 is NaN and Math.round gives 0.
                float off = 0.0f;
                try {
                    float fp2 = Float.parseFloat(price2);
                    float fp1 = Float.parseFloat(price1);
                    off = 100 * (1-(fp2 / fp1));
                } catch (NumberFormatException e) {
                }
                int offint = Math.round(off);
                // With no discount, both the struck-out original price and the percentage label
                // are hidden.
                if (offint == 0) {
                    homeText2.setVisibility(View.GONE);
                    homeText5.setVisibility(View.GONE);
                } else {
                    homeText2.setVisibility(View.VISIBLE);
                    homeText5.setVisibility(View.VISIBLE);
                    homeText5.setText(Integer.toString(offint) + getString(R.string.off_precentage));
                }

                homeText1.setText(jObjItemInfo.getString("itemDetail1").toString());
                homeText2.setText(jObjItemInfo.getString("itemPriceCurr").toString() + price1);
                homeText3.setText(jObjItemInfo.getString("itemDetail4").toString());
                homeText4.setText(jObjItemInfo.getString("itemPriceCurr").toString() + price2);
                homeText6.setText(jObjItemInfo.getString("itemDetail2").toString());
                homeText7.setText(jObjItemInfo.getString("itemDetail5").toString());
                // The strike-through flag is OR-ed in, so the original price always shows crossed
                // out.
                homeText2.setPaintFlags(homeText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                //for photo
                photoUrlArray = new ArrayList();
                int numOfImage = 0;
                try {
                    numOfImage = Integer.parseInt(jObjItemInfo.getString("noOfImage"));
                } catch (NumberFormatException e) {
                }
                // Builds one URL per photo, numbered from 1. With noOfImage "3" the names end in
                // "_1.png", "_2.png" and "_3.png". An unparsable count leaves 0 photos, and
                // makeImage then returns without loading.
                for (int k = 1; k <= numOfImage; k++) {
                    String photoUrl = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")+"image/" + getString(R.string.appID)+"_shopitem_" + jObjItemInfo.getString("itemID").toString() + "_" + k + ".png";
                    photoUrlArray.add(photoUrl);
                }
                pageIndicatorView.setCount(photoUrlArray.size());
                photoIndex = 0;
                // Shows the first photo of the freshly built list.
                makeImage(0);
                //for horizontal menu
                ArrayList<Integer> colors = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                // One name per variant, taken from each variant's "itemDetail3". The color list
                // passed to the adapter stays empty.
                for (int i = 0; i < jArray.getJSONArray(0).length(); i++) {
                    names.add(jArray.getJSONArray(0).getJSONObject(i).getString("itemDetail3").toString());
                }
                // With a single variant, it is chosen automatically so the buy buttons can go
                // straight on.
                if (jArray.getJSONArray(0).length()==1) {
                    //only 1 so no need to select
                    selectedItemToBuyID = jArray.getJSONArray(0).getJSONObject(0).getString("itemID").toString();
                }
                horiAdapter = new MyRecyclerViewAdapter(this, colors, names);
                horiAdapter.setClickListener(this);
                recyclerView.setAdapter(horiAdapter);
                // for cart item
                try {
                    // If "cartTotal" does not parse, the previous badge count is kept.
                    mCartItemCount = Integer.parseInt(jArray.getJSONObject(1).getString("cartTotal").toString());
                } catch (NumberFormatException e) {
                }
                setupBadge();
                //for shop subtype, if no subtype set empty
                String subShop = "";
                int subShopInt = 0;
                try {
                    subShop = jArray.getJSONArray(0).getJSONObject(0).getString("itemForWhichSubShop");
                    subShopInt = Integer.parseInt(subShop);
                } catch (NumberFormatException e) {
                }
                // A sub-shop of 0, or one that does not parse, stores an empty "shopSubType". A
                // positive one stores the raw string. A negative value leaves the stored value as
                // it was. The stored value is sent as "subShop" on later requests.
                if (subShopInt == 0) {
                    SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("shopSubType", "");
                    editor.commit();
                } else if (subShopInt > 0) {
                    SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("shopSubType", subShop);
                    editor.commit();
                }
                //for can order time
                String [] canOrderArray = jArray.getJSONArray(0).getJSONObject(0).getString("orderTime").split("-");
                if (canOrderArray.length == 2) {
                    try {
                        canOrderStart = Integer.parseInt(canOrderArray[0]);
                        canOrderEnd = Integer.parseInt(canOrderArray[1]);
                    } catch (NumberFormatException e) {
                    }
                }
                // The add-on walk always restarts at the first class of the newly loaded item.
                jsonAddOn = jArray.getJSONArray(0).getJSONObject(0).getJSONArray("addOnClass");
                addOnMax = jsonAddOn.length();
                addOnNow = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(type.equals("2")) {
        } else  if (type.equals("3")) { //add to Cart when buy!!
            // Double spaces are removed before the text is read as a number or compared with the
            // status words.
            String temp = result.toString().replaceAll("  ","");
            try {
                int cartCount = Integer.parseInt(temp);
                // A positive number is the new cart count. A count of 0 or less matches no branch
                // and shows nothing.
                if(cartCount > 0) { //successful
                    mCartItemCount = cartCount;
                    setupBadge();
                    if (Objects.equals(buyNowYesOrNot, "Yes")) {
                        buyNowYesOrNot = "No";
                        startActivity(new Intent(marketItemDetail.this, marketCart.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        dialog.dismiss();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                        builder.setMessage(R.string.add_cart_complete_msg)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(marketItemDetail.this, marketCart.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter, R.anim.exit);
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_done).create();
                        builder.show();
                    }
                }
            } catch (NumberFormatException e) {
                // "had" is handled like a success, using the "added" message, and buy-now still
                // goes to the cart.
                if (Objects.equals(temp, "had")) {
                    if (Objects.equals(buyNowYesOrNot, "Yes")) {
                        buyNowYesOrNot = "No";
                        startActivity(new Intent(marketItemDetail.this, marketCart.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        dialog.dismiss();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                        builder.setMessage(R.string.add_cart_complete_msg_added)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(marketItemDetail.this, marketCart.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter, R.anim.exit);
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_done).create();
                        builder.show();
                    }
                } else if (Objects.equals(temp, "outofstock")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                    builder.setMessage(R.string.add_cart_complete_msg_outofstock)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(R.string.add_cart_complete_topic_fail).create();
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                    builder.setMessage(R.string.add_cart_complete_msg_fail)
                            .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(R.string.add_cart_complete_topic_fail).create();
                    builder.show();
                }
            }
        }
    }

    /**
     * Requests the item from "marketItemDetail.php" with the stored login, the item ID, a language
     * tag and the stored sub-shop. The success handler fills the whole screen and the add-on
     * state. The loading dialog shown here stays up until a callback dismisses it.
     */
    public void getItemDetail(String delta) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
        String memId = sharedPreferences.getString("Unm", "");
        String loginPW = sharedPreferences.getString("Psw", "");
        String lang = sharedPreferences.getString("lang", "");

        String thisLang = "";
        // The language tag is "stringChi" only when the stored language is "zh". Any other value,
        // including an empty one, gives "stringEng".
        if (lang.equals("zh")) {
            thisLang = "stringChi";
        } else {
            thisLang = "stringEng";
        }

        String requestUrl = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "") + "marketItemDetail.php";
        RequestParams params = new RequestParams("memberName", memId, "loginPW", loginPW, "itemID", comeInString, "languge", thisLang, "subShop", sharedPreferences.getString("shopSubType", ""));
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { // called when response HTTP status is "200 OK"

                // The dialog is closed before parsing, so it is gone even when the JSON below
                // fails.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Same parse as the type "1" branch of processFinish. A JSONException partway
                // leaves the earlier views updated.
                try {
                    String response = new String(responseBody, StandardCharsets.UTF_8);
                    selectedAddOnArray = new ArrayList();
                    //keep details
                    jArray = new JSONArray(response);
                    jObjItemInfo = jArray.getJSONArray(0).getJSONObject(0);

                    //for showing top
                    String price1 = jObjItemInfo.getString("itemPriceOrg");
                    String price2 = jObjItemInfo.getString("itemPrice");
                    float off = 0.0f;
                    try {
                        float fp2 = Float.parseFloat(price2);
                        float fp1 = Float.parseFloat(price1);
                        off = 100 * (1-(fp2 / fp1));
                    } catch (NumberFormatException e) {
                    }
                    // For itemPriceOrg "50" and itemPrice "45", the discount rounds to 10. If
                    // either price does not parse, the value is 0 and the discount labels are
                    // hidden.
                    int offint = Math.round(off);
                    if (offint == 0) {
                        homeText2.setVisibility(View.GONE);
                        homeText5.setVisibility(View.GONE);
                    } else {
                        homeText2.setVisibility(View.VISIBLE);
                        homeText5.setVisibility(View.VISIBLE);
                        homeText5.setText(Integer.toString(offint) + getString(R.string.off_precentage));
                    }

                    homeText1.setText(jObjItemInfo.getString("itemDetail1").toString());
                    homeText2.setText(jObjItemInfo.getString("itemPriceCurr").toString()+price1);
                    homeText3.setText(jObjItemInfo.getString("itemDetail4").toString());
                    homeText4.setText(jObjItemInfo.getString("itemPriceCurr").toString() + price2);
                    homeText6.setText(jObjItemInfo.getString("itemDetail2").toString());
                    homeText7.setText(jObjItemInfo.getString("itemDetail5").toString());
                    homeText2.setPaintFlags(homeText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    //for photo
                    photoUrlArray = new ArrayList();
                    int numOfImage = 0;
                    try {
                        numOfImage = Integer.parseInt(jObjItemInfo.getString("noOfImage"));
                    } catch (NumberFormatException e) {
                    }
                    // Photo URLs are numbered from 1 up to noOfImage. A count that does not parse
                    // gives an empty list and no photo.
                    for (int k=1; k<=numOfImage;k++) {
                        String photoUrl = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "")+"image/" + getString(R.string.appID)+"_shopitem_" + jObjItemInfo.getString("itemID").toString() + "_" + k + ".png";
                        photoUrlArray.add(photoUrl);
                    }
                    pageIndicatorView.setCount(photoUrlArray.size());
                    photoIndex = 0;
                    makeImage(0);
                    //for horizontal menu
                    ArrayList<Integer> colors = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();
                    for (int i=0; i< jArray.getJSONArray(0).length();i++) {
                        names.add(jArray.getJSONArray(0).getJSONObject(i).getString("itemDetail3").toString());
                    }
                    // A single variant is chosen automatically.
                    if (jArray.getJSONArray(0).length()==1) {
                        //only 1 so no need to select
                        selectedItemToBuyID = jArray.getJSONArray(0).getJSONObject(0).getString("itemID").toString();
                    }
                    // The activity itself is passed as the click listener, so variant taps arrive
                    // in onItemClick.
                    horiAdapter = new MyRecyclerViewAdapter(marketItemDetail.this, colors, names);
                    horiAdapter.setClickListener(marketItemDetail.this);
                    recyclerView.setAdapter(horiAdapter);
                    // for cart item
                    try {
                        mCartItemCount = Integer.parseInt(jArray.getJSONObject(1).getString("cartTotal").toString());
                    } catch (NumberFormatException e) {
                    }
                    setupBadge();
                    //for shop subtype, if no subtype set empty
                    String subShop = "";
                    int subShopInt = 0;
                    try {
                        subShop = jArray.getJSONArray(0).getJSONObject(0).getString("itemForWhichSubShop");
                        subShopInt = Integer.parseInt(subShop);
                    } catch (NumberFormatException e) {
                    }
                    // The stored "shopSubType" is cleared for 0 or unparsable values and set for
                    // positive ones.
                    if (subShopInt == 0) {
                        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("shopSubType", "");
                        editor.commit();
                    } else if (subShopInt>0) {
                        SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("shopSubType", subShop);
                        editor.commit();
                    }
                    //for can order time
                    String [] canOrderArray = jArray.getJSONArray(0).getJSONObject(0).getString("orderTime").split("-");
                    // "orderTime" must split into exactly two numbers to change the window.
                    // Otherwise the earlier values stay.
                    if (canOrderArray.length == 2) {
                        try {
                            canOrderStart = Integer.parseInt(canOrderArray[0]);
                            canOrderEnd = Integer.parseInt(canOrderArray[1]);
                        } catch (NumberFormatException e) {
                        }
                    }
                    jsonAddOn = jArray.getJSONArray(0).getJSONObject(0).getJSONArray("addOnClass");
                    addOnMax = jsonAddOn.length();
                    addOnNow = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, final Throwable e) { // called when the request fails
                // Any failed request shows the no-network dialog and closes the spinner.
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Simple dialog with a single Close button for failed or missing responses.
     */
    public void nonetwork(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.nonetwork_title).create();
        builder.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // Gray undoes the red set by the "select product first" dialog.
        homeText8.setTextColor(getResources().getColor(R.color.Gray50));
        try {
            selectedItemToBuyID = jArray.getJSONArray(0).getJSONObject(position).getString("itemID").toString();
            makeInfo(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Setting the same adapter again makes the RecyclerView rebind every row.
        recyclerView.setAdapter(horiAdapter);
        Toast.makeText(this, getResources().getString(R.string.item_type_selected) + " " + horiAdapter.getItem(position), Toast.LENGTH_SHORT).show();
    }

    /**
     * Add-to-cart button. It does nothing unless MainActivity.checklogIn returns true.
     */
    public void addToClickBtn(View view) {
        if(MainActivity.checklogIn(this)){
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            addTOCartCheck();
        }
    }

    /**
     * Returns true only when ordering is open now, a variant is chosen and the add-on walk is
     * already past its last class, which after a load holds only when the item has no add-on
     * classes. Otherwise it shows the matching dialog or opens the add-on panel and returns false,
     * and the panel's last Next calls addToCart itself.
     */
    public boolean checkBeforeBuy() {
        // "Hmm" gives the time as a number without a separator, so 9:05 is 905 and 21:30 is 2130,
        // which matches canOrderStart and canOrderEnd. If parsing fails, nowTime stays 0.
        SimpleDateFormat df = new SimpleDateFormat("Hmm");
        Date date = new Date();
        Integer nowTime = 0;
        try {
            nowTime = Integer.parseInt(df.format(date));
        } catch (NumberFormatException e) {
        }
        // Both ends of the window are inclusive. With 900-2130, the times 900 and 2130 are allowed
        // and 2131 is not. A 0-0 window lets any time through.
        if ((nowTime >= canOrderStart && nowTime <= canOrderEnd) || (canOrderStart == 0 && canOrderEnd == 0)) {
            if (selectedItemToBuyID.length()>0) {
                if (addOnNow>=addOnMax) {
                    return true;
                } else {
                    //try to let user select addon
                    selectedAddOnArray = new ArrayList();
                    addOnNow = 0;
                    addOnViewMove();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.select_product_first)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirming turns the variant label red to show where to pick.
                                homeText8.setTextColor(getResources().getColor(R.color.red80));
                            }
                        })
                        .setTitle(R.string.select_product).create();
                builder.show();
            }
        } else {
            //sorry cannot order
            String message = getResources().getString(R.string.canorder_2) + ":" + canOrderStart + "-" + canOrderEnd;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setTitle(R.string.canorder_1).create();
            builder.show();
        }
        return false;
    }

    /**
     * Shared by both buy buttons. addToCart is called directly only when checkBeforeBuy returns
     * true.
     */
    private void addTOCartCheck() {
        if (checkBeforeBuy())  {
            //direct add to Cart
            addToCart(selectedItemToBuyID);
        }
    }

    /**
     * Buy-now button. Unlike addToClickBtn, it gives haptic feedback before the login check. It
     * sets the flag that makes a successful add open the cart.
     */
    public void boyNowBtn(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if(MainActivity.checklogIn(this)){
            buyNowYesOrNot = "Yes";
            addTOCartCheck();
        }
    }

    /**
     * Sends the chosen variant and add-ons to "marketAddCart2.php". The reply is JSON whose
     * "result" is either a new cart count or a status word, and the handler shows the same
     * outcomes as type "3" in processFinish.
     */
    private void addToCart(String itemID) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
        String memId = sharedPreferences.getString("Unm","");
        String loginPW = sharedPreferences.getString("Psw","");
        String theAddOn = "";
        // Joins the picked add-on IDs with "*^*". ["12","15"] gives "12*^*15", and an empty list
        // sends "".
        for (int i=0; i< selectedAddOnArray.size(); i++) {
            if (i==0) {
                theAddOn = selectedAddOnArray.get(i).toString();
            } else {
                theAddOn = theAddOn + "*^*" + selectedAddOnArray.get(i).toString();
            }
        }
        String requestUrl = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink","") + "marketAddCart2.php";
        RequestParams params = new RequestParams("itemID", itemID, "memberName", memId, "loginPW", loginPW, "subShop", sharedPreferences.getString("shopSubType",""), "addOn", theAddOn);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { // called when response HTTP status is "200 OK"
                if (dialog != null) {
                    dialog.dismiss();
                }
                String response2 = new String(responseBody, StandardCharsets.UTF_8);
                String result = "";
                try {
                    // If the reply is not JSON with a "result", result stays "". The parseInt
                    // below then throws and the generic failure dialog is shown.
                    try {
                        JSONObject jObjTot = new JSONObject(response2);
                        result = jObjTot.getString("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int cartCount = Integer.parseInt(result);
                    // A count of 0 or less shows nothing and does not update the badge.
                    if (cartCount > 0) { //successful
                        mCartItemCount = cartCount;
                        setupBadge();
                        if (Objects.equals(buyNowYesOrNot, "Yes")) {
                            buyNowYesOrNot = "No";
                            startActivity(new Intent(marketItemDetail.this, marketCart.class));
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            dialog.dismiss();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                            builder.setMessage(R.string.add_cart_complete_msg)
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(marketItemDetail.this, marketCart.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setTitle(R.string.add_cart_complete_topic_done).create();
                            builder.show();
                        }
                    }
                } catch (NumberFormatException e) {
                    // "had" counts as success. Buy-now still opens the cart, otherwise the "added"
                    // message is shown.
                    if (Objects.equals(result, "had")) {
                        if (Objects.equals(buyNowYesOrNot, "Yes")) {
                            buyNowYesOrNot = "No";
                            startActivity(new Intent(marketItemDetail.this, marketCart.class));
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                            dialog.dismiss();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                            builder.setMessage(R.string.add_cart_complete_msg_added)
                                    .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.go_cart_button, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(marketItemDetail.this, marketCart.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setTitle(R.string.add_cart_complete_topic_done).create();
                            builder.show();
                        }
                    } else if (Objects.equals(result, "outofstock")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                        builder.setMessage(R.string.add_cart_complete_msg_outofstock)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_fail).create();
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
                        builder.setMessage(R.string.add_cart_complete_msg_fail)
                                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setTitle(R.string.add_cart_complete_topic_fail).create();
                        builder.show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, final Throwable e) { // called when the request fails
                nonetwork();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Refills the title, detail texts and price labels from the variant at position, using the
     * same discount rule as the load. It leaves photos, the badge and the add-on state untouched.
     */
    private void makeInfo(int position) {
        JSONObject jsonObj;
        try {
            jsonObj = jArray.getJSONArray(0).getJSONObject(position);
            String price1 = jsonObj.getString("itemPriceOrg");
            String price2 = jsonObj.getString("itemPrice");
            float off = 0.0f;
            try {
                float fp2 = Float.parseFloat(price2);
                float fp1 = Float.parseFloat(price1);
                // For itemPriceOrg "200" and itemPrice "150", off is 25, and the original price
                // and a "25" label are shown.
                off = 100 * (1-(fp2 / fp1));
            } catch (NumberFormatException e) {
            }
            int offint = Math.round(off);
            if (offint == 0) {
                homeText2.setVisibility(View.GONE);
                homeText5.setVisibility(View.GONE);
            } else {
                homeText2.setVisibility(View.VISIBLE);
                homeText5.setVisibility(View.VISIBLE);
                homeText5.setText(Integer.toString(offint) + getString(R.string.off_precentage));
            }

            homeText1.setText(jsonObj.getString("itemDetail1").toString());
            homeText2.setText(jsonObj.getString("itemPriceCurr").toString() + price1);
            homeText3.setText(jsonObj.getString("itemDetail4").toString());
            homeText4.setText(jsonObj.getString("itemPriceCurr").toString() + price2);
            homeText6.setText(jsonObj.getString("itemDetail2").toString());
            homeText7.setText(jsonObj.getString("itemDetail5").toString());
            homeText2.setPaintFlags(homeText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog titled with the "value1" extra of any local broadcast it receives.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("value1");
            AlertDialog.Builder builder = new AlertDialog.Builder(marketItemDetail.this);
            builder.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            })
                    .setTitle(message).create();
            builder.show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens for the "myFunction" action only between onResume and onPause, so
        // messages are shown only while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Fills the add-on panel for the class at addOnNow and makes the panel visible. The label
     * comes from "selectString" and the rows from the class's "detail" entries. The Next button's
     * background shows whether the current picks fit the class's min and max.
     */
    private void addOnViewMove() {
        try {
            selectAddOnTopLabel.setText(jsonAddOn.getJSONObject(addOnNow).getString("selectString"));
            jsonAddOnOneClass = jsonAddOn.getJSONObject(addOnNow).getJSONArray("detail");
            addOnNextBtnLB.setText(R.string.addon_2);
            addOnBacnBtnLB.setText(R.string.addon_1);
            int maxToPick = 0;
            int minToPick = 0;
            // If either limit does not parse, both limits that were not set stay 0, and with a max
            // of 0 no add-on in this class can be picked.
            try {
                maxToPick = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMaxPick"));
                minToPick = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMinPick"));
            } catch (NumberFormatException e) {
            }
            // Counts only the IDs from this class, so picks from other classes do not affect its
            // limits.
            int selectedCount = 0;
            for (int i=0; i< jsonAddOnOneClass.length();i++) {
                String aoID = jsonAddOnOneClass.getJSONObject(i).getString("aoID");
                if (selectedAddOnArray.contains(aoID)) {
                    selectedCount = selectedCount + 1;
                }
            }
            // With min 1, max 2 and nothing picked, the count 0 is below min and the Next button
            // gets the btn_6 background. One or two picks give btn_0.
            if ((selectedCount>maxToPick) || ( selectedCount < minToPick)) {
                addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_6));
            } else {
                addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_0));
            }
            jsonAddOnOneClass = jsonAddOn.getJSONObject(addOnNow).getJSONArray("detail");
            newsList = new ArrayList<News>();
            // Each add-on row is carried in a News object: name in itemDetail1, description in
            // itemDetail2 and aoID in itemDetail13.
            for (int i=0; i<jsonAddOnOneClass.length(); i++) {
                News news = new News();
                JSONObject jsonObject = jsonAddOnOneClass.getJSONObject(i);
                news.setItemDetail1(jsonObject.getString("aoName"));
                news.setItemDetail2(jsonObject.getString("aoDetail"));
                news.setItemDetail13(jsonObject.getString("aoID"));
                newsList.add(news);
            }
            adapterAdOn = new marketDetailaddOnAdapter(getApplicationContext(), R.layout.row_add_on, newsList);
            addOnList1.setAdapter(adapterAdOn);
            addOnList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        int maxToPick = 0;
                        int minToPick = 0;
                        try {
                            maxToPick = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMaxPick"));
                            minToPick = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMinPick"));
                        } catch (NumberFormatException e) {
                        }
                        int selectedCount = 0;
                        for (int i=0; i< jsonAddOnOneClass.length();i++) {
                            String aoID = jsonAddOnOneClass.getJSONObject(i).getString("aoID");
                            if (selectedAddOnArray.contains(aoID)) {
                                selectedCount = selectedCount + 1;
                            }
                        }
                        String aoID = jsonAddOnOneClass.getJSONObject(position).getString("aoID");
                        if (selectedAddOnArray.contains(aoID)) {
                            // aoID is a String, so this removes that element from the list, not an
                            // index.
                            selectedAddOnArray.remove(aoID);
                            selectedCount = selectedCount-1;
                        } else {
                            if (selectedCount<maxToPick) {
                                selectedAddOnArray.add(aoID);
                                selectedCount = selectedCount+1;
                            }
                        }
                        // Tells the list to redraw after the selection changes.
                        adapterAdOn.notifyDataSetChanged();
                        if ((selectedCount>maxToPick) || ( selectedCount < minToPick)) {
                            addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_6));
                        } else {
                            addOnNextBtnLB.setBackground(getResources().getDrawable(R.drawable.layout_bg_map_btn_0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            selectAddOnParent.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the add-on walk forward. Nothing happens while the picks are outside the class's min
     * and max. On the last class (addOnNow == addOnMax − 1) it submits the cart add and hides the
     * panel. Otherwise it shows the next class. With 3 classes, the walk goes 0 → 1 → 2, and Next
     * on class 2 submits.
     */
    public void addOnNextBtnAction(View view) {
        try {
            if (addOnNow < addOnMax) {
                // Unlike addOnViewMove, these parses are not guarded, so the limits must be
                // numeric here.
                int maxToPick = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMaxPick"));
                int minToPick = Integer.parseInt(jsonAddOn.getJSONObject(addOnNow).getString("aocMinPick"));
                int selectedCount = 0;
                for (int i = 0; i < jsonAddOnOneClass.length(); i++) {
                    String aoID = jsonAddOnOneClass.getJSONObject(i).getString("aoID");
                    if (selectedAddOnArray.contains(aoID)) {
                        selectedCount = selectedCount + 1;
                    }
                }
                if ((selectedCount>maxToPick) || ( selectedCount < minToPick)) {
                    //must abort;
                } else if (addOnNow == addOnMax-1) {
                    //finished
                    addToCart(selectedItemToBuyID);
                    selectAddOnParent.setVisibility(View.GONE);
                } else {
                    addOnNow = addOnNow + 1;
                    addOnViewMove();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first class, Back closes the panel and keeps the current picks until checkBeforeBuy
     * clears them. On later classes it returns to the previous class, whose earlier picks are
     * still in selectedAddOnArray.
     */
    public void addOnBacnBtnAction(View view) {
        if (addOnNow == 0) {
            //abort
            selectAddOnParent.setVisibility(View.GONE);
        } else if (addOnNow > 0 ) {
            addOnNow = addOnNow - 1;
            addOnViewMove();
        }
    }
}
