/*
 * Checks that the FAQ screen lists the server's questions and that tapping a question shows its
 * answer and then hides it again, with the arrow flipping each time.
 */
package py.com.mambo.bubbabox;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class FAQTest extends Host {

    @Test
    public void tappingAQuestionShowsAndHidesItsAnswer() throws Exception {
        FAQ faq = start(FAQ.class);
        ListView preguntas = faq.findViewById(R.id.faqsListView);
        // The questions arrive asynchronously, so the test waits until all three rows are drawn.
        waitFor(() -> preguntas.getChildCount() == 3);
        // The second row is used, and the same row is tapped twice to toggle its answer.
        View row = preguntas.getChildAt(1);
        TextView respuesta = row.findViewById(R.id.respuestaTextView);
        assertEquals("¿Cómo se calcula el costo?", ((TextView) row.findViewById(R.id.preguntaButton)).getText().toString());
        row.findViewById(R.id.preguntaButton).performClick();
        assertEquals(View.VISIBLE, respuesta.getVisibility());
        assertEquals("Por kilo, con un mínimo de medio kilo por paquete.", respuesta.getText().toString());
        assertEquals("▲", ((TextView) row.findViewById(R.id.arrowTextView)).getText().toString());
        // A second tap on the same question collapses it and turns the arrow back down.
        row.findViewById(R.id.preguntaButton).performClick();
        assertEquals(View.GONE, respuesta.getVisibility());
        assertEquals("▼", ((TextView) row.findViewById(R.id.arrowTextView)).getText().toString());
    }
}
