package com.rennolio.passport;

import android.app.Activity;

public class MyPassport_friends extends Activity {
}
