package com.rennolio.passport;

import android.app.Activity;

public class ShowMapForAuthWineries extends Activity {
}
