package py.com.mambo.bubbabox.ui;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;

import py.com.mambo.bubbabox.Contactenos;
import py.com.mambo.bubbabox.MainActivity;
import py.com.mambo.bubbabox.MiCuenta;
import py.com.mambo.bubbabox.R;
import py.com.mambo.bubbabox.system.App;

public class MasterClass  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    MenuHandling menuHandling;

    public void initialize(Context context){
        menuHandling = new MenuHandling();
        menuHandling.initializeMenu((AppCompatActivity) context);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) context);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return menuHandling.onNavigationItemSelected(item, this);
    }

    public void goToMain(View view) {
        Object activityManager = App.get()
                .getSystemService(Context.ACTIVITY_SERVICE);

        boolean esMainActivity = activityManager.getClass().isInstance(MainActivity.class);
        if (!esMainActivity) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void goToMiCuenta(View view) {
        Object activityManager = App.get()
                .getSystemService(Context.ACTIVITY_SERVICE);

        boolean esMiCuenta = activityManager.getClass().isInstance(MiCuenta.class);
        if (!esMiCuenta) {
            startActivity(new Intent(this, MiCuenta.class));
            finish();
        }
    }

    public void goToContactenos(View view) {
        Object activityManager = App.get()
                .getSystemService(Context.ACTIVITY_SERVICE);

        boolean esContactenos = activityManager.getClass().isInstance(Contactenos.class);
        if (!esContactenos) {
            startActivity(new Intent(this, Contactenos.class));
            finish();
        }
    }

    protected static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
