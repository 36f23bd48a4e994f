package com.rennolio.passport;

import android.app.Activity;

public class ShowMapForWineries extends Activity {
}
