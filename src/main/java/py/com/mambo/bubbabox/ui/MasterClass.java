/*
 * Serves as the base activity for screens that share the navigation drawer and the top-level
 * navigation buttons. A subclass calls initialize(this) after setting a layout that contains
 * nav_view, and from then on menu selections go to MenuHandling. goTo methods start the chosen
 * screen and finish the current one, unless the current activity already is that screen.
 */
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

public class MasterClass  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    MenuHandling menuHandling;

    /**
     * context must be this same activity, because it is cast to AppCompatActivity and set as the
     * listener, while the drawer is looked up with this activity's findViewById.
     */
    public void initialize(Context context){
        menuHandling = new MenuHandling();
        menuHandling.initializeMenu((AppCompatActivity) context);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) context);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // menuHandling is null until initialize runs, so selecting a menu item before that throws.
        return menuHandling.onNavigationItemSelected(item, this);
    }

    public void goToMain(View view) {
        // isInstance also matches subclasses. When the current screen is already the target,
        // nothing happens. Otherwise finish() keeps the back stack from growing with each hop.
        boolean esMainActivity = MainActivity.class.isInstance(this);
        if (!esMainActivity) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void goToMiCuenta(View view) {
        boolean esMiCuenta = MiCuenta.class.isInstance(this);
        if (!esMiCuenta) {
            startActivity(new Intent(this, MiCuenta.class));
            finish();
        }
    }

    public void goToContactenos(View view) {
        boolean esContactenos = Contactenos.class.isInstance(this);
        if (!esContactenos) {
            startActivity(new Intent(this, Contactenos.class));
            finish();
        }
    }

    protected static boolean isValidEmail(CharSequence target) {
        // Returns false for null or empty input. Otherwise the text must match Android's
        // EMAIL_ADDRESS pattern in full.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
