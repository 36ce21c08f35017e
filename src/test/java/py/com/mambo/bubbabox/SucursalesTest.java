/*
 * Robolectric tests that open Sucursales with a tipo_sucursal extra and compare each row's visible
 * texts with the entries the server replacement gives for that type, including the section title
 * for shipping addresses.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class SucursalesTest extends Host {

    @Test
    public void branchesListTheirDetailsAndHideMissingOnes() throws Exception {
        ListView sucursales = open("sucursal");
        assertEquals("[CASA CENTRAL, Av. Mariscal López 1234, Asunción, 021 600 100, central@correo.example]",
                texts(sucursales.getChildAt(0)).toString());
        // Four texts against the first row's five: the detail this branch lacks is left out, not
        // shown as an empty line.
        assertEquals("[SAN LORENZO, Ruta 2 km 12, San Lorenzo, sanlorenzo@correo.example]",
                texts(sucursales.getChildAt(1)).toString());
    }

    @Test
    public void shippingAddressesShowTheirNotesUnderTheirTitle() throws Exception {
        ListView oficinas = open("oficina");
        assertEquals("DIRECCIONES DE ENVÍO", text((Sucursales) oficinas.getContext(), R.id.tituloSeccionTextView));
        assertEquals("[MIAMI (AÉREO), 8400 NW 25th St, Doral, FL 33122, +1 305 555 0100, miami@correo.example, "
                + "Agregue su código de cliente después de su nombre.]", texts(oficinas.getChildAt(0)).toString());
    }

    private ListView open(String tipo) throws Exception {
        Sucursales screen = start(Sucursales.class, new Intent(app, Sucursales.class).putExtra("tipo_sucursal", tipo));
        ListView list = screen.findViewById(R.id.sucursalesListView);
        // Rows are read only after the list shows two children, so getChildAt(0) and getChildAt(1)
        // are not null while the data is still loading.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }
}
