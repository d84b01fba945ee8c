package vn.wellaren.paybillsdk.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import vn.wellaren.paybillsdk.WellarenPaybillSDK;
import vn.wellaren.core.ext.ExtensionsKt;

public abstract class BaseActivity extends AppCompatActivity {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the language has to be applied here for this
        // activity's resources to use it.
        super.attachBaseContext(ExtensionsKt.wrap(base, WellarenPaybillSDK.getInstance().getPaybillConfig().getLanguage())); // for language
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme always comes from the SDK config; every subclass inherits it. It is set before
        // super.onCreate so the window is set up with it.
        setTheme(WellarenPaybillSDK.getInstance().getPaybillConfig().getThemeResId()); // for theme
        super.onCreate(savedInstanceState);
    }
}
