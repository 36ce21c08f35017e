/*
 * Covers the MiCuenta screen for two server clients. It checks the fields shown, the branch
 * spinner being preselected and locked when the client has pending packages, and saving with its
 * updates to preferences and the home screen. It also checks a server refusal and the two local
 * checks that stop a save. open waits for the branches to load, because Guardar stays disabled
 * until they arrive.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;

public class MiCuentaTest extends Host {

    @Test
    public void showsTheClientAndOffersTheBranchesAtItsOwn() throws Exception {
        // The second server client is used here, since this account has no pending packages.
        logIn("maria@correo.example", "secreta");
        MiCuenta cuenta = open();
        assertEquals("BB1002", text(cuenta, R.id.codigoEditText));
        assertEquals("María Gómez", text(cuenta, R.id.nombreEditText));
        assertEquals("7654321", text(cuenta, R.id.cedulaEditText));
        assertEquals("maria@correo.example", text(cuenta, R.id.emailEditText));
        assertEquals("0971654321", text(cuenta, R.id.celularEditText));
        Spinner sucursales = cuenta.findViewById(R.id.sucursalesSpinner);
        // The spinner's selected item id is the client's own branch, here 2.
        assertEquals(2, sucursales.getSelectedItemId());
        assertTrue(sucursales.isEnabled());
        // With nothing pending, the notice stays hidden and the spinner stays enabled.
        assertEquals(View.GONE, cuenta.findViewById(R.id.tienePendientes).getVisibility());
    }

    @Test
    public void withPendingPackagesTheBranchCannotChange() throws Exception {
        logIn();
        MiCuenta cuenta = open();
        // The first client has pending packages, so its branch, id 1, is shown but cannot be
        // changed.
        assertEquals(1, ((Spinner) cuenta.findViewById(R.id.sucursalesSpinner)).getSelectedItemId());
        assertFalse(cuenta.findViewById(R.id.sucursalesSpinner).isEnabled());
        assertEquals(View.VISIBLE, cuenta.findViewById(R.id.tienePendientes).getVisibility());
    }

    @Test
    public void savingUpdatesTheStoredClientAndGoesHome() throws Exception {
        logIn("maria@correo.example", "secreta");
        MiCuenta cuenta = open();
        ((EditText) cuenta.findViewById(R.id.nombreEditText)).setText("María José Gómez");
        ((Spinner) cuenta.findViewById(R.id.sucursalesSpinner)).setSelection(0);
        cuenta.guardarCambios(null);
        // The confirmation dialog is read after home has started from the save.
        MainActivity home = (MainActivity) follow(cuenta);
        assertEquals("Tus datos fueron actualizados", dialogText());
        assertEquals("María José Gómez", ctx.preferences.getString("nombre", null));
        JSONObject cliente = new JSONObject(ctx.preferences.getString("cliente_json", "{}"));
        assertEquals(1, cliente.getInt("sucursal_id"));
        // Home shows the new name because it reads the preferences that were just updated.
        assertEquals("María José Gómez", text(home, R.id.nombreClienteTextView));
    }

    @Test
    public void serverErrorOnSaveShowsItsMessageAndGivesTheButtonBack() throws Exception {
        logIn("maria@correo.example", "secreta");
        MiCuenta cuenta = open();
        // Index 1 is this client's record, so the server no longer finds the account on save.
        server.data.getJSONArray("clientes").remove(1); // the account is gone from the server meanwhile
        cuenta.guardarCambios(null);
        waitFor(() -> dialogText() != null);
        assertEquals("Cliente no encontrado", dialogText());
        // After the refusal, Guardar is enabled again.
        assertTrue(cuenta.findViewById(R.id.guardarCambiosImageButton).isEnabled());
    }

    @Test
    public void emptyFieldOrBadEmailIsNotSaved() throws Exception {
        logIn("maria@correo.example", "secreta");
        MiCuenta cuenta = open();
        ((EditText) cuenta.findViewById(R.id.cedulaEditText)).setText("");
        // The empty-field check runs before the email format check.
        cuenta.guardarCambios(null);
        assertEquals("Debe completar todos los campos para guardar los cambios.", dialogText());
        ((EditText) cuenta.findViewById(R.id.cedulaEditText)).setText("7654321");
        ((EditText) cuenta.findViewById(R.id.emailEditText)).setText("maria@");
        // An email ending in @ passes the empty check but fails the format check.
        cuenta.guardarCambios(null);
        assertEquals("Debe ingresar un email válido.", dialogText());
        // Neither refused save changed the server's copy of the email.
        assertEquals("maria@correo.example", server.data.getJSONArray("clientes").getJSONObject(1).getString("email"));
    }

    /** Opens MiCuenta and waits for its branches, which enable Guardar. */
    private MiCuenta open() throws Exception {
        // A new screen each time; its branch request has to return before Guardar is enabled.
        MiCuenta cuenta = start(MiCuenta.class);
        waitFor(() -> cuenta.findViewById(R.id.guardarCambiosImageButton).isEnabled());
        return cuenta;
    }
}
