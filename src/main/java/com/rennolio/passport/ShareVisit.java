package com.rennolio.passport;

import android.app.Activity;

public class ShareVisit extends Activity {
}
