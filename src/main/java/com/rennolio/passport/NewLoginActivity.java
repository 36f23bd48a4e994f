package com.rennolio.passport;

import android.app.Activity;

public class NewLoginActivity extends Activity {
}
