/*
 * Routes navigation-drawer selections to app screens and wires the toolbar to the drawer.
 * initializeMenu is meant to run on an activity whose layout holds R.id.toolbar and
 * R.id.drawer_layout. onNavigationItemSelected then relies on that same drawer. For each
 * recognized item it starts the target activity and finishes the current one. The logout item
 * first clears the stored preferences. Every call, matched or not, ends by closing the drawer.
 */
package py.com.mambo.bubbabox.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import py.com.mambo.bubbabox.FAQ;
import py.com.mambo.bubbabox.Login;
import py.com.mambo.bubbabox.MainActivity;
import py.com.mambo.bubbabox.MiCuenta;
import py.com.mambo.bubbabox.Paquetes;
import py.com.mambo.bubbabox.R;
import py.com.mambo.bubbabox.Sucursales;
import py.com.mambo.bubbabox.system.Ctx;

public class MenuHandling {

    public boolean onNavigationItemSelected(MenuItem item, Activity activity) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch calls finish() right after startActivity, so the current screen leaves the
        // back stack and Back from the new screen does not return to it.
        if (id == R.id.home) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        } else if (id == R.id.paquetes) {
            activity.startActivity(new Intent(activity, Paquetes.class));
            activity.finish();
        } else if (id == R.id.miCuenta) {
            activity.startActivity(new Intent(activity, MiCuenta.class));
            activity.finish();
        } else if (id == R.id.sucursalesMenuButton) {
            // Two menu entries open Sucursales and differ only in the "tipo_sucursal" extra:
            // "sucursal" here and "oficina" for direccionesEnvio below.
            Intent sucursalesIntent = new Intent(activity, Sucursales.class);
            sucursalesIntent.putExtra("tipo_sucursal","sucursal");
            activity.startActivity(sucursalesIntent);
            activity.finish();
        } else if (id == R.id.faqMenuButton) {
            activity.startActivity(new Intent(activity, FAQ.class));
            activity.finish();
        } else if (id == R.id.direccionesEnvio ) {
            Intent sucursalesIntent = new Intent(activity, Sucursales.class);
            sucursalesIntent.putExtra("tipo_sucursal","oficina");
            activity.startActivity(sucursalesIntent);
            activity.finish();
        } else if (id == R.id.cerrarSesionMenuButton) {

            Ctx ctx = new Ctx(activity);

            // clear() removes every key in these preferences, and commit() writes synchronously,
            // so the store is empty on disk before Login starts.
            ctx.preferences.edit().clear().commit();

            // Runs after the clear, so the lookup falls back to the "" default.
            Log.d("ctx.preferenes", ctx.preferences.getString("logged_in", ""));

            // The flag is read and logged, then written back as false with apply(), which saves
            // asynchronously.
            boolean sentToServer = ctx.preferences.getBoolean("sentTokenToServer", false);
            ctx.preferences.edit().putBoolean("sentTokenToServer", false).apply();
            if (sentToServer) Log.d("token en cerrar sesion", "true");
            else Log.d("token en cerrar sesion", "false");

            activity.startActivity(new Intent(activity, Login.class));
            activity.finish();

        }


        // Reached for every id, including ones no branch matched, so the drawer closes on any
        // selection; the activity must contain R.id.drawer_layout.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Always true, so every selection is reported as handled.
        return true;
    }

    public void initializeMenu(AppCompatActivity activity) {

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // setSupportActionBar must come first; before it, getSupportActionBar on this activity
        // would not return this toolbar's action bar.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setSubtitle("");

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's navigation icon to the drawer; the two strings are its
        // open/close descriptions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // Registering the toggle as the listener lets it follow open/close events, and syncState
        // makes the icon match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }



}
