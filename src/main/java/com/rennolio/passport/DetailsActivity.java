package com.rennolio.passport;

import android.app.Activity;

public class DetailsActivity extends Activity {
}
