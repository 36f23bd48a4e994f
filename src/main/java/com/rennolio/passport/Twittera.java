package com.rennolio.passport;

import android.app.Activity;

public class Twittera extends Activity {
}
